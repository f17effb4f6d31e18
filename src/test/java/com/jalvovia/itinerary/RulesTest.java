/*
 * Checks the rules under the planners: next-departure and previous-arrival lookups across the
 * service-day turn and across weekday and holiday tables, and the ordering of BalancedTree and
 * BoundedBuffer. It also checks the comparators that ScheduleState's mode switches, walkway legs
 * with flat fares, and a fare table with a blank row. Each test starts from freshly initialized
 * data with timetables loaded. A query code is loaded into ScheduleState before any time lookup,
 * since the lookups start from ScheduleState.currentTime.
 */
package com.jalvovia.itinerary;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/**
 * The rules the searches rest on: the service day that turns at 02:00, weekday and holiday tables,
 * the comparators with the tree and buffer that order by them, fares and the walkway rule.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** Link 0: Line 1 southbound, Nanjing Railway Station to Gulou. Link 11: Line 2, Daxinggong to Minggugong. */
    private static final int LINE1_FIRST = 0, LINE2_LAST = 11;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadData() {
        TransitData.initialize("nj", "en", "v201803", "v201803/nj/1");
        TransitData.loadTimetables();
    }

    /**
     * Loads a depart-at query so that ScheduleState.currentTime equals at, then looks up the next
     * departure on link. The time found comes back through the one-element array, and a null span
     * gives null.
     */
    private static String next(String at, int link) {
        ScheduleState.load("NJ" + at + "NJ00001NJ00009K1M1");
        Date[] time = {ScheduleState.currentTime};
        Span span = TransitData.findNextDeparture(-1, link, time);
        return span == null ? null : DateUtil.formatMinute(time[0]);
    }

    @Test
    public void nextDepartureAcrossTwoOClockAndDayTypes() {
        // 00:00 still belongs to Tuesday's service day, whose last Line 2 run leaves at 24:00
        assertEquals("202612160000", next("202612160000", LINE2_LAST));
        // after Tuesday's last run the next one is Wednesday's first
        assertEquals("202612160600", next("202612160100", LINE1_FIRST));
        // Friday night: Saturday is a holiday, so its first run comes from the holiday table
        assertEquals("202612190630", next("202612182355", LINE1_FIRST));
    }

    @Test
    public void previousArrivalFallsBackToTheDayBeforesTable() {
        // The K2 code sets the reference time for the backward search.
        ScheduleState.load("NJ202612210500NJ00001NJ00009K2M1");
        Date[] time = {ScheduleState.currentTime};
        // The result is written into time[0], and the returned value is not checked.
        TransitData.findPreviousArrival(-1, LINE1_FIRST, time);
        // Monday 05:00 comes before the first run: Sunday's last holiday run arrived at 23:48
        assertEquals("202612202348", DateUtil.formatMinute(time[0]));
    }

    @Test
    public void treeAndBufferKeepOrderAndCapacity() {
        // The tree refuses a duplicate, so add returns false for the second 3. It keeps values
        // sorted, so removeFirst and removeLast give the smallest and the largest.
        BalancedTree tree = new BalancedTree(1);
        for (int v : new int[] {5, 1, 9, 3, 7}) assertTrue(tree.add(v));
        assertFalse(tree.add(3));
        assertEquals(Arrays.asList(1, 3, 5, 7, 9), tree.toList());
        assertEquals(1, tree.removeFirst());
        assertEquals(9, tree.removeLast());

        // Two values are kept, the smallest: after 5 and 3, offering 4 pushes out 5 and is
        // accepted. 8 is larger than both kept values and is refused, and peek lists the kept
        // values in order.
        BoundedBuffer buffer = new BoundedBuffer(1, 2);
        assertTrue(buffer.offer(5));
        assertTrue(buffer.offer(3));
        assertTrue(buffer.offer(4));
        assertFalse(buffer.offer(8));
        assertEquals(Arrays.asList(3, 4), buffer.peek());
    }

    @Test
    public void statsOrderByTimeOrByTransfers() {
        ScheduleState.load("NJ202612150800NJ00001NJ00009K1M1");
        TravelStats quick = new TravelStats(), direct = new TravelStats();
        quick.arrival = DateUtil.parseMinute("202612150820");
        quick.transfers = 2;
        direct.arrival = DateUtil.parseMinute("202612150830");
        direct.transfers = 0;
        // Mode 1 compares arrival first, so 08:20 beats 08:30. setMode(2) compares transfers
        // first, so 0 beats 2. resetMode restores the static mode for later tests.
        assertEquals(-1, Comparators.compareStops(quick, direct));
        ScheduleState.setMode(2);
        assertEquals(1, Comparators.compareStops(quick, direct));
        ScheduleState.resetMode();

        IntPair2 a = new IntPair2(1, 2), b = new IntPair2(1, 3);
        // A list that is a prefix of the other comes first. Otherwise the first differing pair
        // decides, and (1, 2) sorts before (1, 3) whatever the lengths.
        assertEquals(-1, Comparators.compareSlotLists(Arrays.asList(a), Arrays.asList(a, b)));
        assertEquals(-1, Comparators.compareSlotLists(Arrays.asList(a, a), Arrays.asList(b)));
    }

    @Test
    public void walkwayLegsCountNoTransferAndFlatFaresAddUp() {
        // Line 1, the walkway from Zhujiang Road to Fuqiao, then Line 3 (flat fare 2)
        RouteInfo route = PlannerTest.plan("NJ202612150800NJ00001NJ00012K1M1").get(0);
        // The walkway leg counts no extra transfer and costs 0. The two flat fares of 2 add up to
        // a route fare of 4.
        assertEquals(3, route.legs.size());
        assertEquals("NJW0901", route.legs.get(1).wayName);
        assertEquals("1", route.transfers);
        assertEquals("2", route.legs.get(0).fare);
        assertEquals("0", route.legs.get(1).fare);
        assertEquals("2", route.legs.get(2).fare);
        assertEquals("4", route.fare);
    }

    @Test
    public void aFareTableRowLeftEmptyKeepsTheLaterRowsInPlace() throws Exception {
        File dir = folder.newFolder();
        // Rows are separated by CRLF and the middle line is empty. The row "3,2,0" must still be
        // row 2 for getValue(2, 0) to give 3.
        Files.write(new File(dir, "fare_t.csv").toPath(), "0,2,3\r\n\r\n3,2,0".getBytes());
        // secondaryDataDir is static and points the table's fare_t.csv at the temporary folder.
        TransitData.secondaryDataDir = dir.getPath();
        StationInfo table = new StationInfo("FT,NJW0901,,fare_t.csv,NJ00001|NJ00002|NJ00003");
        assertEquals(3f, table.getValue(2, 0), 0f);
    }
}
