/*
 * Opens the city list from the toolbar and checks that it has one row per AppSettings city code
 * and that each row shows its name and data version. The open button is visible only for a city
 * with bundled data, and tapping a city without data leaves the list on top.
 */
package com.jalvovia.metromannj;

import static com.jalvovia.metromannj.AppDriver.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvovia.metromannj.fragment.CityListFragment;
import com.jalvovia.metromannj.service.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The city list, opened from the search form's toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class CityListTest {

    @Test
    public void listsEveryCityAndOffersOpenOnlyWhereDataIsBundled() {
        AppDriver app = new AppDriver();
        app.click(R.id.toolbar_button);
        assertTrue(app.top() instanceof CityListFragment);
        RecyclerView list = app.view(R.id.city_recycler_view);
        assertEquals(AppSettings.cityCodes.length, list.getAdapter().getItemCount());
        // row lays the list out and scrolls so that row 7 exists before its views are read.
        View nj = row(list, 7);
        assertEquals("Nanjing", ((TextView) nj.findViewById(R.id.city_name)).getText().toString());
        assertEquals("v1", ((TextView) nj.findViewById(R.id.city_info)).getText().toString());
        assertEquals(View.VISIBLE, nj.findViewById(R.id.city_open).getVisibility());
        View bj = row(list, 0);
        assertEquals("Beijing", ((TextView) bj.findViewById(R.id.city_name)).getText().toString());
        assertEquals(View.INVISIBLE, bj.findViewById(R.id.city_open).getVisibility());
        // Row 0's open button is invisible, and tapping that row leaves the city list as the top
        // screen.
        tap(list, 0);
        assertTrue(app.top() instanceof CityListFragment);
        app.finish();
    }
}
