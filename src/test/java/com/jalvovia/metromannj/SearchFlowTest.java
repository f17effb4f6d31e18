/*
 * Robolectric tests that drive the search form from the launcher screen. They pick stations from
 * the list, set the search type, confirm the date and then the time picker, and run the search.
 * They then check the result list, re-sorting, the saved search and the route detail. The route
 * detail checks cover stop expansion, paging, sharing intents and the map screens. The tests read
 * and reset the static AppState directly, so the order of steps inside a test matters.
 */
package com.jalvovia.metromannj;

import static com.jalvovia.metromannj.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovia.itinerary.RouteInfo;
import com.jalvovia.metromannj.fragment.MainFragment;
import com.jalvovia.metromannj.fragment.MapFragment;
import com.jalvovia.metromannj.fragment.ResultFragment;
import com.jalvovia.metromannj.fragment.RouteFragment;
import com.jalvovia.metromannj.fragment.RouteMetroFragment;
import com.jalvovia.metromannj.fragment.StationListFragment;
import com.jalvovia.metromannj.service.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The search form, the results and the route detail, driven from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {
    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void end() {
        app.finish();
    }

    /**
     * Each pick asserts both screen changes: the station list is on top after the click, and
     * MainFragment is back after the row tap.
     */
    private void pick(int button, int row) {
        app.click(button);
        assertTrue(app.top() instanceof StationListFragment);
        tap(app.view(R.id.station_recycler_view), row);
        assertTrue(app.top() instanceof MainFragment);
    }

    /** Nanjing Railway Station (row 1) to Minggugong (row 13, below the history section), departing 2026-12-15 (a Tuesday) at 08:00. */
    private void searchFromForm() {
        pick(R.id.form_from, 1);
        pick(R.id.form_to, 13);
        app.click(R.id.form_type);
        // Search type 0 is chosen here; the saved-state check later expects this same value back.
        choose(0);
        app.click(R.id.form_time);
        // The time dialog is read only after the date's positive button and idle(), because
        // confirming the date is what opens it.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 means December.
        date.updateDate(2026, 11, 15);
        date.getButton(POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 0);
        time.getButton(POSITIVE).performClick();
        idle();
        app.click(R.id.form_search);
    }

    @Test
    public void formSearchShowsResultsAndSortingReloadsThem() {
        searchFromForm();
        assertTrue(app.top() instanceof ResultFragment);
        RecyclerView list = app.view(R.id.result_recycler_view);
        // The result adapter holds 7 rows, and row 1 carries the first route's 08:00 to 08:23
        // times.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("08:00 \u2192 08:23", ((TextView) row(list, 1).findViewById(R.id.result_time)).getText().toString());

        // Sorting by transfers sets searchOption to 1. The loop checks that the transfers strings,
        // parsed as integers, never decrease: for example 0,1,1,2 passes and 1,0 would fail. The
        // route with the most transfers has 2.
        app.click(R.id.result_transfer_radio);
        assertEquals(1, AppState.searchOption);
        int last = 0;
        for (RouteInfo route : AppState.routes) {
            assertTrue(Integer.parseInt(route.transfers) >= last);
            last = Integer.parseInt(route.transfers);
        }
        assertEquals(2, last);

        // the search is kept and comes back at the next start
        AppState.fromStation = null;
        AppState.restoreState();
        assertEquals("NJ00001", AppState.fromStation.code);
        assertEquals(0, AppState.searchType);
    }

    @Test
    public void routeDetailExpandsStepsSharesAndShowsTheMaps() {
        searchFromForm();
        tap(app.view(R.id.result_recycler_view), 1);
        assertTrue(app.top() instanceof RouteFragment);
        RecyclerView legs = app.view(R.id.route_recycler_view);
        assertEquals(7, legs.getAdapter().getItemCount());
        assertEquals("\u00a54", ((TextView) row(legs, 2).findViewById(R.id.route_line_fare)).getText().toString());

        // Opening row 2's times inserts 2 stop rows (7 to 9), with the first stop time at row 3,
        // just below its line. Closing them returns the count to 7.
        row(legs, 2).findViewById(R.id.route_line_time_open).performClick();
        assertEquals(9, legs.getAdapter().getItemCount());
        assertEquals("08:03", ((TextView) row(legs, 3).findViewById(R.id.route_stop_time)).getText().toString());
        row(legs, 2).findViewById(R.id.route_line_time_close).performClick();
        assertEquals(7, legs.getAdapter().getItemCount());

        // Next and previous step through AppState.routes by cachedRouteIndex (0 to 1 and back).
        // The list is looked up again after each click instead of reusing legs.
        row(legs, 0).findViewById(R.id.route_header_next).performClick();
        idle();
        assertEquals(1, AppState.cachedRouteIndex);
        row(app.view(R.id.route_recycler_view), 0).findViewById(R.id.route_header_prev).performClick();
        idle();
        assertEquals(0, AppState.cachedRouteIndex);

        // Option 0 of the toolbar menu starts an SMS intent whose body contains the departure
        // time. Option 1 starts an intent that wraps an ACTION_SENDTO one in EXTRA_INTENT.
        // getNextStartedActivity removes the intent it returns, so each read sees the intent from
        // its own choice.
        app.click(R.id.toolbar_button);
        choose(0);
        Intent sms = shadowOf(app.activity()).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").contains("08:00"));
        app.click(R.id.toolbar_button);
        choose(1);
        Intent mail = shadowOf(app.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        // The header's metro and map buttons each push a screen. The final two backs close the map
        // and then the route detail, which leaves the results on top.
        row(app.view(R.id.route_recycler_view), 0).findViewById(R.id.route_header_metro).performClick();
        idle();
        assertTrue(app.top() instanceof RouteMetroFragment);
        app.back();
        row(app.view(R.id.route_recycler_view), 0).findViewById(R.id.route_header_map).performClick();
        idle();
        assertTrue(app.top() instanceof MapFragment);
        app.back();
        app.back();
        assertTrue(app.top() instanceof ResultFragment);
    }

    @Test
    public void theSameStationTwiceOffersNoSearch() {
        // Rows 4 and 1 are expected to hold the same station. With from and to equal, the Search
        // button must stay disabled.
        pick(R.id.form_from, 4);
        pick(R.id.form_to, 1);
        assertFalse(((Button) app.view(R.id.form_search)).isEnabled());
    }
}
