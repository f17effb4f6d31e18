/*
 * Robolectric tests of a station info screen, opened directly with startFragment on MainFragment.
 * They check the line, direction and nearby rows and the header buttons. They also check the
 * timetable screen's public indexTitles and timetableRows lists for weekdays and holidays, and how
 * touches on its side index scroll the list. touchIndex is package-visible and static because
 * StationListTest uses it too.
 */
package com.jalvovia.metromannj;

import static com.jalvovia.metromannj.AppDriver.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.metromannj.fragment.MainFragment;
import com.jalvovia.metromannj.fragment.MapFragment;
import com.jalvovia.metromannj.fragment.RouteMetroFragment;
import com.jalvovia.metromannj.fragment.StationInfoFragment;
import com.jalvovia.metromannj.fragment.TimetableFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Station info of the transfer station Xinjiekou, its ways' timetables, and the side index.
 */
@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {
    private AppDriver app;
    private RecyclerView info;

    @Before
    public void openXinjiekou() {
        app = new AppDriver();
        ((MainFragment) app.top()).startFragment(StationInfoFragment.newInstance(3));
        idle();
        info = app.view(R.id.info_recycler_view);
    }

    @After
    public void end() {
        app.finish();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** A touch on the side bar at the slot of item index of count items. */
    static void touchIndex(WaveSideBar bar, int index, int count) {
        // The touch goes to the vertical middle of the chosen slot. For a height of 300 and 3
        // items, index 1 gives y = 300 * 1.5 / 3 = 150. Only ACTION_DOWN is sent;
        // WaveSideBar.onTouchEvent selects on any action, and it ignores touches while its height
        // is 0, so the bar must be laid out first.
        float y = bar.getHeight() * (index + 0.5f) / count;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        idle();
    }

    @Test
    public void transferStationListsBothLinesWithTheirWaysAndTimes() {
        // The 14 rows hold a line row (row 2), its two directions (rows 3 and 4), the next line at
        // row 5 and a nearby section at row 9.
        assertEquals(14, info.getAdapter().getItemCount());
        assertEquals("Line 1", text(info, 2, R.id.info_line));
        assertEquals("To Sanshanjie", text(info, 3, R.id.info_way));
        assertEquals("Weekdays 06:07-23:57  Holidays 06:37-23:52", text(info, 3, R.id.info_way_timetable));
        assertEquals("To Nanjing Railway Station", text(info, 4, R.id.info_way));
        assertEquals("Line 2", text(info, 5, R.id.info_line));
        assertEquals("Restaurants", text(info, 9, R.id.info_nearby));

        row(info, 0).findViewById(R.id.info_header_metro).performClick();
        idle();
        assertTrue(app.top() instanceof RouteMetroFragment);
        app.back();
        row(info, 0).findViewById(R.id.info_header_map).performClick();
        idle();
        assertTrue(app.top() instanceof MapFragment);
    }

    @Test
    public void wayOpensItsTimetableByHourForWeekdaysAndHolidays() {
        // Tapping direction row 3 opens the timetable. Its rows are lists of minutes per hour,
        // starting with hour 06 and 6 weekday minutes.
        tap(info, 3);
        TimetableFragment timetable = app.top();
        assertEquals("06", timetable.indexTitles.get(0));
        assertEquals("[07, 17, 27, 37, 47, 57]", timetable.timetableRows.get(0).toString());
        // The holiday radio reloads the rows in place: hour 06 has 37 and 52, and hour 07 has 4
        // minutes.
        app.click(R.id.timetable_weekend_radio);
        assertEquals("[37, 52]", timetable.timetableRows.get(0).toString());
        assertEquals("[07, 22, 37, 52]", timetable.timetableRows.get(1).toString());

        // draw() lays out the bar and the list, so the touch has a height to work with and the
        // list can report its visible rows.
        app.draw();
        WaveSideBar bar = app.view(R.id.timetable_side_bar);
        RecyclerView list = app.view(R.id.timetable_recycler_view);
        touchIndex(bar, 2, timetable.indexTitles.size());
        // hours 06 and 07 take 1 + 1 rows each, so hour 08 starts at row 4
        assertEquals(4, firstVisible(list));
        // back at the top, hour 06's two holiday minutes show in a recycled row, nothing after them
        list.scrollToPosition(0);
        assertEquals(0, firstVisible(list));
        // Position 1 is hour 06's minute row. Slot 3 must be blank even though the weekday data
        // filled it before.
        TextView third = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.timetable_minute_3);
        assertEquals("", third.getText().toString());
    }
}
