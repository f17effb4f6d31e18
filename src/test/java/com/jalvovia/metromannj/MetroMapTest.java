/*
 * Robolectric tests of the metro map tab, run through AppDriver. Setup selects the second main tab
 * and waits until MetroView reports ready. Each test then works the map with synthesized touches
 * or toolbar queries, and checks the result by reading MetroView's private fields through
 * reflection. A search from the station dialog is also confirmed against the static AppState.
 */
package com.jalvovia.metromannj;

import static com.jalvovia.metromannj.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;

import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.fragment.MainFragment;
import com.jalvovia.metromannj.fragment.MapFragment;
import com.jalvovia.metromannj.fragment.ResultFragment;
import com.jalvovia.metromannj.fragment.StationInfoFragment;
import com.jalvovia.metromannj.route.StationLookup;
import com.jalvovia.metromannj.service.AppState;
import com.jalvovia.metromannj.view.MetroView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The metro map tab: keyword search for lines and stations, the station dialog and the search it
 * confirms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetroMapTest {
    private AppDriver app;
    private MetroView map;

    @Before
    public void openMetroTab() throws Exception {
        app = new AppDriver();
        ((TabLayout) app.view(R.id.main_tabs)).getTabAt(1).select();
        idle();
        map = app.view(R.id.metro_view);
        // Taps are placed with the map's current scale and pan, so they must wait until the map is
        // ready.
        app.waitForMap(map);
        assertTrue(map.isReady());
    }

    @After
    public void end() {
        app.finish();
    }

    /**
     * Reads a private MetroView field by name through reflection. If that field is renamed, these
     * tests fail at run time with NoSuchFieldException, not at compile time.
     */
    private Object drawn(String field) throws Exception {
        Field f = MetroView.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(map);
    }

    private void search(String text) {
        // The search box is found from the map's grandparent view, so this relies on the layout
        // nesting. setQuery with submit false only changes the text, so any filtering comes from
        // the query-change listener.
        SearchView box = ((View) map.getParent().getParent()).findViewById(R.id.toolbar_search);
        box.setQuery(text, false);
        idle();
    }

    /** A single tap on a station of the map image. */
    private void tapStation(String code) {
        // The path is station code, then TransitData station, then a source-image point from
        // StationLookup, then view coordinates from sourceToViewCoord. DOWN and UP at the same
        // point 40 ms apart form one tap. The looper then runs 500 ms ahead, past the platform's
        // double-tap timeout, so a single-tap confirmation that waits for it has fired.
        PointF p = map.sourceToViewCoord(StationLookup.toPoint(TransitData.findStation(code)));
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void keywordSearchDrawsALineOrAStation() throws Exception {
        search("line 2");
        RecyclerView results = app.view(R.id.metro_recycler_view);
        assertEquals(1, results.getAdapter().getItemCount());
        tap(results, 0);
        assertEquals(5, ((List<?>) drawn("line")).size());

        // The same results list is reused. A station keyword empties the line field and puts the
        // station's point in markers slot 2.
        search("xinjie");
        tap(results, 0);
        assertEquals(0, ((List<?>) drawn("line")).size());
        assertEquals(StationLookup.toPoint(TransitData.findStation("NJ00004")), ((PointF[]) drawn("markers"))[2]);
    }

    @Test
    public void depAndArrOnTwoStationsConfirmASearch() throws Exception {
        // In the station dialog, option 0 sets the departure and option 1 the arrival. Marker
        // slots 0 and 1 then both hold points.
        tapStation("NJ00004");
        choose(0);
        tapStation("NJ00009");
        choose(1);
        PointF[] markers = (PointF[]) drawn("markers");
        assertNotNull(markers[0]);
        assertNotNull(markers[1]);

        // The negative button leaves the map tab in place. The later positive button still
        // searches from NJ00004, so the departure set before the cancel is kept.
        press(NEGATIVE);
        assertTrue(app.top() instanceof MainFragment);
        tapStation("NJ00009");
        choose(1);
        press(POSITIVE);
        assertTrue(app.top() instanceof ResultFragment);
        assertEquals("NJ00004", AppState.fromStation.code);
        assertFalse(AppState.routes.isEmpty());
        // Back from the results lands on tab 0, not on the metro tab the search came from.
        app.back();
        assertEquals(0, ((TabLayout) app.view(R.id.main_tabs)).getSelectedTabPosition());
    }

    @Test
    public void stationDialogOpensTheMapAndTheStationInfo() throws Exception {
        // Dialog option 2 opens MapFragment and option 3 opens StationInfoFragment. waitForMap
        // runs again after back because the tap position depends on the map being ready.
        tapStation("NJ00008");
        choose(2);
        assertTrue(app.top() instanceof MapFragment);
        app.back();
        app.waitForMap(map);
        tapStation("NJ00008");
        choose(3);
        assertTrue(app.top() instanceof StationInfoFragment);
    }
}
