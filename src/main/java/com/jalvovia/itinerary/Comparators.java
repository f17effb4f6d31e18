/*
 * Static comparators that return a negative, zero or positive int for the route-planning types,
 * suitable as sort keys. Several of them read ScheduleState.valid and ScheduleState.mode on every
 * call, so both must be set, normally by ScheduleState.load, before sorting and must stay fixed
 * while a sort runs. The comparisons nest. compareWrappers and compareSequences go through
 * compareRoutes, and compareSegments and compareFares go through compareSpans. Each of these
 * reaches compareStops for the TravelStats keys before falling back to positional tie-breaks.
 */
package com.jalvovia.itinerary;

import java.util.Date;
import java.util.List;

public class Comparators {

    /**
     * NaN is neither less nor greater than anything, so any comparison involving NaN yields 0.
     */
    public static int compareFloats(float val1, float val2) {
        if (val1 < val2) {
            return -1;
        }
        if (val1 > val2) {
            return 1;
        }
        return 0;
    }

    /**
     * Uses comparisons rather than subtraction, so extreme values such as Integer.MIN_VALUE
     * against 1 cannot overflow into the wrong sign.
     */
    public static int compareInts(int int1, int int2) {
        if (int1 < int2) {
            return -1;
        }
        if (int1 > int2) {
            return 1;
        }
        return 0;
    }

    /**
     * With ScheduleState.valid the order is arrival, then departure descending, then transfers.
     * Otherwise departure comes before arrival. transfers must parse as an int or this throws.
     */
    public static int compareItems(
        RouteInfo item1,
        RouteInfo item2
    ) {
        int compareResult;
        if (ScheduleState.valid) {
            compareResult = compareStrings(item1.arrivalTime, item2.arrivalTime);
            if (compareResult == 0) {
                // Negating reverses the string order, so departures sort descending.
                compareResult = -1 * compareStrings(item1.departureTime, item2.departureTime);
            }
            if (compareResult == 0) {
                compareResult = compareInts(
                    Integer.parseInt(item1.transfers),
                    Integer.parseInt(item2.transfers)
                );
            }
        } else {
            // Departure is the primary key here, latest first: compareStrings("1030", "0930") is
            // positive, and negating it puts "1030" ahead.
            compareResult = -1 * compareStrings(item1.departureTime, item2.departureTime);
            if (compareResult == 0) {
                compareResult = compareStrings(item1.arrivalTime, item2.arrivalTime);
            }
            if (compareResult == 0) {
                compareResult = compareInts(
                    Integer.parseInt(item1.transfers),
                    Integer.parseInt(item2.transfers)
                );
            }
        }
        // Fare tie-break: "12.5-20" splits into two parts and is compared by 12.5. If either fare
        // does not split into exactly two parts, as with "12.5", the items stay equal. A first
        // part that is not a number throws NumberFormatException.
        if (compareResult == 0) {
            String[] router1 = item1.fare.split("-");
            String[] router2 = item2.fare.split("-");
            if (router1.length == 2 && router2.length == 2) {
                compareResult = compareFloats(
                    Float.parseFloat(router1[0]),
                    Float.parseFloat(router2[0])
                );
            }
        }
        return compareResult;
    }

    /**
     * Orders by first, then by second: (1,9) sorts before (2,0), and (1,2) before (1,3).
     */
    public static int compareSlots(
        IntPair2 slot1,
        IntPair2 slot2
    ) {
        int compareResult = compareInts(slot1.first, slot2.first);
        return compareResult == 0 ? compareInts(slot1.second, slot2.second) : compareResult;
    }

    /**
     * Orders by the trip's stats and visit list first, and only on a tie by the stop groups.
     */
    public static int compareSegments(
        Journey segment1,
        Journey segment2
    ) {
        int compareResult = compareSpans(segment1.trip, segment2.trip);
        return compareResult == 0 ? compareGroups(segment1.stops, segment2.stops) : compareResult;
    }

    /**
     * Orders by firstLink, then by list length, then element by element; checking length first
     * keeps the loop index within group2's list.
     */
    public static int compareGroups(
        StopList group1,
        StopList group2
    ) {
        int compareResult = compareInts(group1.firstLink, group2.firstLink);
        if (compareResult == 0)
            compareResult = compareInts(group1.stopIndices.size(), group2.stopIndices.size());
        if (compareResult == 0)
            for (int idx = 0, jdx = group1.stopIndices.size(); idx < jdx; ++idx) {
                compareResult = compareInts(group1.stopIndices.get(idx), group2.stopIndices.get(idx));
                if (compareResult != 0)
                    break;
            }
        return compareResult;
    }

    /**
     * ScheduleState.mode picks the leading key. Mode 1 ranks by time, then transfers, then cost.
     * Mode 2 ranks fewest transfers first and mode 3 lowest cost first. ScheduleState.valid
     * decides whether arrival (earliest first) or departure (latest first) leads the time keys.
     */
    public static int compareStops(
        TravelStats dirInfo1,
        TravelStats dirInfo2
    ) {
        int totalTime1, totalTime2;
        int compareResult;
        if (ScheduleState.valid) {
            if (ScheduleState.mode != 1) {
                if (ScheduleState.mode == 2) {
                    // Total time is travel plus wait and is consulted only after both time keys
                    // tie; for example, 40+5=45 ranks ahead of 30+20=50.
                    totalTime1 = dirInfo1.travelTime + dirInfo1.waitTime;
                    totalTime2 = dirInfo2.travelTime + dirInfo2.waitTime;
                    // For example, transfers of 1 against 2 returns -1 before any time is looked
                    // at.
                    compareResult = compareInts(dirInfo1.transfers, dirInfo2.transfers);
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.arrival, dirInfo2.arrival);
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.departure, dirInfo2.departure) * -1;
                    if (compareResult == 0)
                        compareResult = compareInts(totalTime1, totalTime2);
                    // Cost is the final tie-break in mode 2; in mode 3 transfers take that place.
                    return compareResult != 0 ? compareResult : compareInts(dirInfo1.cost, dirInfo2.cost);
                } else if (ScheduleState.mode == 3) {
                    totalTime1 = dirInfo1.travelTime + dirInfo1.waitTime;
                    totalTime2 = dirInfo2.travelTime + dirInfo2.waitTime;
                    compareResult = compareInts(dirInfo1.cost, dirInfo2.cost);
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.arrival, dirInfo2.arrival);
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.departure, dirInfo2.departure) * -1;
                    if (compareResult == 0)
                        compareResult = compareInts(totalTime1, totalTime2);
                    return compareResult != 0 ? compareResult : compareInts(dirInfo1.transfers, dirInfo2.transfers);
                } else {
                    // Modes other than 1, 2 and 3 report every pair as equal, so a stable sort
                    // would keep the input order.
                    return 0;
                }
            } else {
                // Mode 1 has no total-time key: the order is arrival, departure descending,
                // transfers, then cost.
                compareResult = compareDates(dirInfo1.arrival, dirInfo2.arrival);
                if (compareResult == 0)
                    compareResult = compareDates(dirInfo1.departure, dirInfo2.departure) * -1;
                if (compareResult == 0)
                    compareResult = compareInts(dirInfo1.transfers, dirInfo2.transfers);
                return compareResult != 0 ? compareResult : compareInts(dirInfo1.cost, dirInfo2.cost);
            }
        } else {
            // Same keys as the valid branch above, with departure (latest first) moved ahead of
            // arrival.
            if (ScheduleState.mode != 1) {
                if (ScheduleState.mode == 2) {
                    totalTime1 = dirInfo1.travelTime + dirInfo1.waitTime;
                    totalTime2 = dirInfo2.travelTime + dirInfo2.waitTime;
                    compareResult = compareInts(dirInfo1.transfers, dirInfo2.transfers);
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.departure, dirInfo2.departure) * -1;
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.arrival, dirInfo2.arrival);
                    if (compareResult == 0)
                        compareResult = compareInts(totalTime1, totalTime2);
                    return compareResult != 0 ? compareResult : compareInts(dirInfo1.cost, dirInfo2.cost);
                } else if (ScheduleState.mode == 3) {
                    totalTime1 = dirInfo1.travelTime + dirInfo1.waitTime;
                    totalTime2 = dirInfo2.travelTime + dirInfo2.waitTime;
                    compareResult = compareInts(dirInfo1.cost, dirInfo2.cost);
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.departure, dirInfo2.departure) * -1;
                    if (compareResult == 0)
                        compareResult = compareDates(dirInfo1.arrival, dirInfo2.arrival);
                    if (compareResult == 0)
                        compareResult = compareInts(totalTime1, totalTime2);
                    return compareResult != 0 ? compareResult : compareInts(dirInfo1.transfers, dirInfo2.transfers);
                } else {
                    return 0;
                }
            } else {
                compareResult = compareDates(dirInfo1.departure, dirInfo2.departure) * -1;
                if (compareResult == 0)
                    compareResult = compareDates(dirInfo1.arrival, dirInfo2.arrival);
                if (compareResult == 0)
                    compareResult = compareInts(dirInfo1.transfers, dirInfo2.transfers);
                return compareResult != 0 ? compareResult : compareInts(dirInfo1.cost, dirInfo2.cost);
            }
        }
    }

    /**
     * Orders segments by their trips alone, through compareSpans.
     */
    public static int compareFares(
        Segment seg1,
        Segment seg2
    ) {
        return compareSpans(seg1.trip, seg2.trip);
    }

    /**
     * Falls back to the visit lists only when compareStops returns 0, which in an unrecognised
     * mode happens for every pair.
     */
    public static int compareSpans(
        Trip interval1,
        Trip interval2
    ) {
        int compareResult = compareStops(interval1.stats, interval2.stats);
        return compareResult == 0 ? compareSlotLists(interval1.visits, interval2.visits) : compareResult;
    }

    /**
     * A null on either side counts as equal, so compareSequences and compareWrappers also accept
     * null cursors. Ties on stats go to step.column, then to step.row.
     */
    public static int compareRoutes(
        Cursor entry1,
        Cursor entry2
    ) {
        if (entry1 == null || entry2 == null)
            return 0;
        int compareResult = compareStops(entry1.stats, entry2.stats);
        if (compareResult == 0)
            compareResult = compareInts(entry1.step.column, entry2.step.column);
        if (compareResult == 0)
            compareResult = compareInts(entry1.step.row, entry2.step.row);
        return compareResult;
    }

    /**
     * Orders by starting cursor, then by step count, then by each step's column in turn.
     */
    public static int compareSequences(
        Chain entity1,
        Chain entity2
    ) {
        int compareResult = compareRoutes(entity1.start, entity2.start);
        if (compareResult == 0)
            compareResult = compareInts(entity1.steps.size(), entity2.steps.size());
        if (compareResult == 0)
            for (int idx = 0, jdx = entity1.steps.size(); idx < jdx; ++idx) {
                IntPair pair1 = entity1.steps.get(idx);
                IntPair pair2 = entity2.steps.get(idx);
                compareResult = compareInts(pair1.column, pair2.column);
                if (compareResult != 0)
                    break;
            }
        return compareResult;
    }

    public static int compareWrappers(
        Candidate wrapper1,
        Candidate wrapper2
    ) {
        return compareRoutes(wrapper1.state, wrapper2.state);
    }

    /**
     * Plain lexicographic order, so time strings sort chronologically only when both share one
     * fixed-width layout, such as "0930" and "1015". A null argument throws.
     */
    public static int compareStrings(
        String str1,
        String str2
    ) {
        return str1.compareTo(str2);
    }

    /**
     * Chronological order by millisecond value; a null argument throws.
     */
    public static int compareDates(
        Date dt1,
        Date dt2
    ) {
        return dt1.compareTo(dt2);
    }

    /**
     * Lexicographic list order: the first unequal pair decides, otherwise the shorter list comes
     * first. So [(1,2)] sorts before [(1,2),(0,0)], and [(2,0)] after [(1,5),(9,9)].
     */
    public static int compareSlotLists(
        List<IntPair2> array1,
        List<IntPair2> array2
    ) {
        for (int idx = 0, jdx = array1.size() < array2.size() ? array1.size() : array2.size(); idx < jdx; ++idx) {
            if (compareSlots(array1.get(idx), array2.get(idx)) != 0) {
                return compareSlots(array1.get(idx), array2.get(idx));
            }
        }
        return compareInts(array1.size(), array2.size());
    }

    /**
     * Transfers always come first. Then valid puts arrival before departure, otherwise departure
     * before arrival.
     * The range tie-break matches compareItems.
     */
    public static int compareItemsByTime(
        RouteInfo item1,
        RouteInfo item2
    ) {
        int compareResult;
        if (ScheduleState.valid) {
            compareResult = compareInts(
                Integer.parseInt(item1.transfers),
                Integer.parseInt(item2.transfers)
            );
            if (compareResult == 0) {
                compareResult = compareStrings(item1.arrivalTime, item2.arrivalTime);
            }
            if (compareResult == 0) {
                // Negated as in compareItems, so later departures come first.
                compareResult = -1 * compareStrings(item1.departureTime, item2.departureTime);
            }
        } else {
            compareResult = compareInts(
                Integer.parseInt(item1.transfers),
                Integer.parseInt(item2.transfers)
            );
            if (compareResult == 0) {
                compareResult = -1 * compareStrings(item1.departureTime, item2.departureTime);
            }
            if (compareResult == 0) {
                compareResult = compareStrings(item1.arrivalTime, item2.arrivalTime);
            }
        }
        if (compareResult == 0) {
            String[] router1 = item1.fare.split("-");
            String[] router2 = item2.fare.split("-");
            if (router1.length == 2 && router2.length == 2) {
                compareResult = compareFloats(
                    Float.parseFloat(router1[0]),
                    Float.parseFloat(router2[0])
                );
            }
        }
        return compareResult;
    }

    /**
     * Same result as compareSpans on the trips and as the first key of compareSegments; the stop
     * groups are not compared.
     */
    public static int compareSegmentNames(
        Journey seg1,
        Journey seg2
    ) {
        return compareSpans(seg1.trip, seg2.trip);
    }

    /**
     * Compares only the stop groups and ignores trip timing.
     */
    public static int compareSegmentCodes(
        Journey seg1,
        Journey seg2
    ) {
        return compareGroups(seg1.stops, seg2.stops);
    }
}
