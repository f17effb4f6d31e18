/*
 * Runs one planner search of each kind on the bundled data and checks the results against the
 * timetable. plan loads timetables, parses a query code into the static ScheduleState, then uses
 * RoutePlanner when ScheduleState.valid is set and ItineraryPlanner otherwise. A code holds a
 * twelve-digit time, the two station codes and the K and M digits. These tests use K1 depart at,
 * K2 arrive by, K3 first train and K4 last train, with M1 ordering by time and M2 by transfers.
 */
package com.jalvovia.itinerary;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * One search of each kind on the bundled Nanjing data, Nanjing Railway Station (NJ00001, Line 1)
 * to Minggugong (NJ00009, Line 2), checked against the timetable: Line 1 leaves NJ00001 every 10
 * minutes from 06:00 on weekdays, reaching Xinjiekou after 7 minutes; Line 2 leaves Xinjiekou at
 * 06:07, 06:17, ... and reaches Minggugong after 6 minutes; a transfer takes 3 minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

    @Before
    public void loadData() {
        // Data is initialized before every test, because tests change shared static data such as
        // link times.
        TransitData.initialize("nj", "en", "v201803", "v201803/nj/1");
    }

    static List<RouteInfo> plan(String code) {
        // ScheduleState is static, so each plan call replaces the previous query.
        TransitData.loadTimetables();
        ScheduleState.load(code);
        return ScheduleState.valid ? new RoutePlanner().plan() : new ItineraryPlanner().plan();
    }

    @Test
    public void departAtGivesRouteCountRoutesWithTimetableTimesAndFares() {
        List<RouteInfo> routes = plan("NJ202612150800NJ00001NJ00009K1M1");
        assertEquals(ScheduleState.routeCount, routes.size());
        RouteInfo first = routes.get(0);
        assertEquals("202612150800", first.departureTime);
        assertEquals("202612150823", first.arrivalTime);
        assertEquals("1", first.transfers);
        assertEquals("4", first.fare);
        LegRecord line1 = first.legs.get(0), line2 = first.legs.get(1);
        assertEquals("NJ00004", line1.endStation);
        assertEquals("[NJ00002, NJ00003]", line1.stationCodes.toString());
        // stationCodes and stationTimes list only the stops between the leg's two ends.
        assertEquals("[202612150803, 202612150805]", line1.stationTimes.toString());
        assertEquals("202612150817", line2.departureTime);
        // Lines 1 and 2 share one fare table: the ride is priced once, on its first leg
        assertEquals("4", line1.fare);
        assertEquals("0", line2.fare);
        assertEquals("2", routes.get(1).number);
    }

    @Test
    public void sortingByTransfersPutsFewerTransfersFirst() {
        List<RouteInfo> byTime = plan("NJ202612150800NJ00001NJ00009K1M1");
        // Ordered by time, the third route has two transfers. Ordered by transfers, the four
        // one-transfer routes come before it.
        assertEquals("2", byTime.get(2).transfers);
        List<RouteInfo> byTransfers = plan("NJ202612150800NJ00001NJ00009K1M2");
        for (int i = 0; i < 4; i++) assertEquals("1", byTransfers.get(i).transfers);
        assertEquals("2", byTransfers.get(4).transfers);
    }

    @Test
    public void arriveByArrivesInTimeLatestDepartureFirst() {
        List<RouteInfo> routes = plan("NJ202612150900NJ00001NJ00009K2M1");
        assertEquals("202612150830", routes.get(0).departureTime);
        assertEquals("202612150853", routes.get(0).arrivalTime);
        assertEquals("202612150830", routes.get(0).legs.get(0).departureTime);
        for (RouteInfo route : routes) assertTrue(route.arrivalTime.compareTo("202612150900") <= 0);
    }

    @Test
    public void firstTrainOnAWeekdayAndOnAHoliday() {
        // For K3 the first run of the day is returned, even though the code carries 09:00.
        assertEquals("202612150600", plan("NJ202612150900NJ00001NJ00009K3M1").get(0).departureTime);
        // 2026-12-19 is a Saturday, listed in holiday.csv: the holiday table starts at 06:30
        assertEquals("202612190630", plan("NJ202612190900NJ00001NJ00009K3M1").get(0).departureTime);
    }

    @Test
    public void aWayWithoutHolidayRunsBeyondTheWalkwayLeavesTheOtherWays() {
        // Line 3 between Fuqiao and station 9 (links 16 and 21), past the walkway from Zhujiang
        // Road, runs on no holiday
        for (int link : new int[] {16, 21}) TransitData.getLink(link).weekendFirst = TransitData.getLink(link).weekendLast = -1;
        // the first holiday Line 1 train reaches Zhujiang Road at 06:35
        assertEquals("202612190635", plan("NJ202612190900NJ00003NJ00009K3M1").get(0).departureTime);
        // the last Line 2 train from Minggugong, 23:48, still meets Line 3 to Fuqiao and the walkway
        assertEquals("202612192348", plan("NJ202612190900NJ00009NJ00003K4M1").get(0).departureTime);
    }

    @Test
    public void lastTrainIsTheLastRideThatStillConnects() {
        RouteInfo last = plan("NJ202612150900NJ00001NJ00009K4M1").get(0);
        // Line 2's last run leaves Xinjiekou at 23:57; the Line 1 train of 23:40 is the last to make it
        assertEquals("202612152340", last.departureTime);
        assertEquals("202612160003", last.arrivalTime);
    }
}
