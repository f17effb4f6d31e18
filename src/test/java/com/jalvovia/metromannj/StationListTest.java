/*
 * A Robolectric test of the station list opened from the form's from field. The list has 17 rows.
 * A keyword in odd case with a trailing space narrows it to 2 and hides the side index; clearing
 * the keyword restores both. A touch on the side index then scrolls the list to the chosen line's
 * rows.
 */
package com.jalvovia.metromannj;

import static com.jalvovia.metromannj.AppDriver.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.gjiazhe.wavesidebar.WaveSideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The station list opened from the search form: keyword filter and side index.
 */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    @Test
    public void keywordFiltersAndSideIndexScrollsToALine() {
        AppDriver app = new AppDriver();
        app.click(R.id.form_from);
        RecyclerView list = app.view(R.id.station_recycler_view);
        WaveSideBar bar = app.view(R.id.station_side_bar);
        assertEquals(17, list.getAdapter().getItemCount());

        SearchView box = app.view(R.id.toolbar_search);
        // Upper case and a trailing space still match 2 rows, so the filter has to ignore case and
        // that space.
        box.setQuery("GULOU ", false);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        box.setQuery("", false);
        idle();
        assertEquals(17, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The bar needs a height before touches count, so the screen is drawn first. The touch on
        // slot 1 of 3 is expected to bring row 6 to the top.
        app.draw();
        StationInfoTest.touchIndex(bar, 1, 3);
        assertEquals(6, firstVisible(list));
        app.finish();
    }
}
