/*
 * Checks the map screens: a station map opened for one station, and the map tab's nearby-station
 * and place searches. Permissions are granted before the app starts, so no prompt blocks the
 * screens. Private fields of BaseMapFragment are read through reflection to check the camera, the
 * stations found and the search mode. The place search cannot reach its servers and ends in a
 * failure toast.
 */
package com.jalvovia.metromannj;

import static com.jalvovia.metromannj.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.metromannj.fragment.MainFragment;
import com.jalvovia.metromannj.fragment.MapFragment;
import com.jalvovia.metromannj.fragment.MapSearchFragment;
import com.jalvovia.metromannj.screens.base.BaseMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The map tab and the station map: station marker, nearby stations, and AMap searches that end in
 * failure with its servers out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private AppDriver app;

    @Before
    public void start() {
        // Permissions are granted before the driver is built, because its constructor launches the
        // app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        app = new AppDriver();
    }

    @After
    public void end() {
        app.finish();
    }

    private static Object field(BaseMapFragment map, String name) throws Exception {
        // The field is looked up on BaseMapFragment itself, so only fields declared there can be
        // read, whatever subclass is passed.
        Field f = BaseMapFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(map);
    }

    private MapSearchFragment openMapTab() {
        ((TabLayout) app.view(R.id.main_tabs)).getTabAt(2).select();
        idle();
        // The map tab's screen is the second child fragment of the top fragment.
        return (MapSearchFragment) app.top().getChildFragmentManager().getFragments().get(1);
    }

    private static void waitForToast() throws InterruptedException {
        // Polls up to 100 times at 100 ms, running the main looper each round, so a toast posted
        // from a search callback gets shown.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void stationMapCentresOnTheStation() throws Exception {
        ((MainFragment) app.top()).startFragment(MapFragment.newInstance(1, 3));
        idle();
        MapFragment map = app.top();
        // The camera target is read from the fragment's map field and checked to within 0.001
        // degrees.
        LatLng target = ((AMap) field(map, "map")).getCameraPosition().target;
        assertEquals(32.0416, target.latitude, 1e-3);
        assertEquals(118.7788, target.longitude, 1e-3);
    }

    @Test
    public void nearbyStationsOfTheMapCentre() throws Exception {
        MapSearchFragment map = openMapTab();
        map.getView().findViewById(R.id.map_nearby_fab).performClick();
        idle();
        // The first choice searches for stations near the map centre and leaves the fragment in
        // mode 3.
        choose(0);
        List<?> stations = (List<?>) field(map, "stations");
        assertEquals(2, stations.size());
        assertEquals("NJ00004", ((TimedNameRecord) stations.get(0)).label);
        assertEquals("NJ00007", ((TimedNameRecord) stations.get(1)).label);
        assertEquals(3, field(map, "mode"));
    }

    @Test
    public void poiSearchWithoutTheServerEndsInTheFailureToast() throws Exception {
        MapSearchFragment map = openMapTab();
        SearchView box = map.getView().findViewById(R.id.toolbar_search);
        box.setQuery("xinjiekou", false);
        idle();
        map.getView().findViewById(R.id.map_nearby_fab).performClick();
        idle();
        // The second choice runs a place search for the query text, which ends in the failure
        // toast with the fragment in mode 4.
        choose(1);
        waitForToast();
        assertEquals("Nearby search failed", ShadowToast.getTextOfLatestToast());
        assertEquals(4, field(map, "mode"));
    }
}
