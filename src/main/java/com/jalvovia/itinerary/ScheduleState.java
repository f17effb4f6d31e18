/*
 * Holds the current query as global static state. load parses a request code, copies the matching
 * Config's settings, fixes the reference time and works out which of three days count as holidays.
 * The comparators read valid and mode, and isActiveAt reports the holiday flag for a timestamp.
 * setCurrentTime and setMode change time and mode for a while, and restoreCurrentTime and
 * resetMode return them to the values captured at the end of load. load must run before
 * isActiveAt, which needs the range dates it sets.
 */
package com.jalvovia.itinerary;

import java.util.Date;

public class ScheduleState {

    public static int startIndex = -1;
    public static int endIndex = -1;
    public static String name;
    public static int codeA = -1;
    public static int codeB = -1;
    public static int codeC = -1;
    public static int routeCount = -1;
    public static int mode = -1;
    public static int kind = -1;
    public static String rawCode;
    public static String prefix;
    public static String dateKey;
    public static String timeKey;
    public static Date currentTime;
    /**
     * savedTime and savedMode are written only by load.
     */
    private static Date savedTime;
    private static int savedMode = -1;
    public static boolean valid;
    public static Date baseTime;
    private static Date rangeStart;
    private static Date rangeEnd;
    private static boolean flagStart;
    private static boolean flagMid;
    private static boolean flagEnd;

    /**
     * Scans TransitData.stations in order and returns the id of the first station whose label
     * equals name exactly (case-sensitive), or -1 if none does.
     */
    public static int indexOfName(String name) {
        for (TimedNameRecord station : TransitData.stations) {
            if (station.label.equals(name)) {
                return station.id;
            }
        }
        return -1;
    }

    public static void restoreCurrentTime() {
        ScheduleState.currentTime = ScheduleState.savedTime;
    }

    public static void setCurrentTime(Date currentTime) {
        ScheduleState.currentTime = currentTime;
    }

    public static void setMode(int mode) {
        ScheduleState.mode = mode;
    }

    public static void resetMode() {
        ScheduleState.mode = ScheduleState.savedMode;
    }

    /**
     * Code layout after trimming and upper-casing: a 2-char prefix, a yyyyMMdd date, an HHmm time,
     * a 7-char start name, a 7-char end name and a 4-char config code. Fewer than 32 characters
     * makes substring throw.
     */
    public static void load(String code) {
        int idx;
        String startDay, midDay, endDay;

        ScheduleState.rawCode = code.trim().toUpperCase();
        String newPrefix = ScheduleState.rawCode.substring(0, 2);
        String newDateKey = ScheduleState.rawCode.substring(2, 10);
        String newTimeKey = ScheduleState.rawCode.substring(10, 14);
        String startName = ScheduleState.rawCode.substring(14, 21);
        String endName = ScheduleState.rawCode.substring(21, 28);
        String configCode = ScheduleState.rawCode.substring(28, 32);

        // Only the first Config with an equal code is applied. With no match, every field keeps
        // its previous value, and valid is then recomputed from the previous kind.
        for (Config config : TransitData.configs) {
            if (config.code.equals(configCode)) {
                ScheduleState.prefix = newPrefix;
                ScheduleState.dateKey = newDateKey;
                ScheduleState.timeKey = newTimeKey;
                ScheduleState.currentTime = DateUtil.parseMinute(ScheduleState.dateKey + ScheduleState.timeKey);

                ScheduleState.startIndex = ScheduleState.indexOfName(startName);
                ScheduleState.endIndex = ScheduleState.indexOfName(endName);
                ScheduleState.name = config.code;
                ScheduleState.codeA = config.codeA;
                ScheduleState.codeB = config.codeB;
                ScheduleState.codeC = config.codeC;
                ScheduleState.routeCount = config.routeCount;
                ScheduleState.mode = config.mode;
                ScheduleState.kind = config.kind;

                // Kinds 3 and 4 replace the requested time with a time looked up for the day
                if (ScheduleState.kind == 3) {
                    // The looked-up value is added as minutes after midnight, and the keys are
                    // rewritten from the result, so 1500 moves the time to 01:00 on the next day.
                    ScheduleState.currentTime = DateUtil.parseMinute(ScheduleState.dateKey + "0000");
                    idx = TransitData.findEarliestTime(ScheduleState.startIndex, ScheduleState.dateKey);
                    ScheduleState.currentTime = DateUtil.addMinutes(ScheduleState.currentTime, idx);
                    String tmpTimeKey = DateUtil.formatMinute(ScheduleState.currentTime);
                    ScheduleState.dateKey = tmpTimeKey.substring(0, 8);
                    ScheduleState.timeKey = tmpTimeKey.substring(8, 12);
                } else if (ScheduleState.kind == 4) {
                    ScheduleState.currentTime = DateUtil.parseMinute(ScheduleState.dateKey + "0000");
                    // Kind 4 does the same with the end station's latest time.
                    idx = TransitData.findLatestTime(ScheduleState.endIndex, ScheduleState.dateKey);
                    ScheduleState.currentTime = DateUtil.addMinutes(ScheduleState.currentTime, idx);
                    String tmpTimeKey = DateUtil.formatMinute(ScheduleState.currentTime);
                    ScheduleState.dateKey = tmpTimeKey.substring(0, 8);
                    ScheduleState.timeKey = tmpTimeKey.substring(8, 12);
                }
                // These are the values that restoreCurrentTime and resetMode return to.
                ScheduleState.savedTime = ScheduleState.currentTime;
                ScheduleState.savedMode = ScheduleState.mode;
                ScheduleState.baseTime = DateUtil.parseMinute("201801010000");
                // Days change at 02:00, so times before 02:00 still belong to the previous day
                if (DateUtil.minutesBetween(ScheduleState.currentTime, ScheduleState.baseTime) % (60 * 24) < 60 * 2) {
                    // Example: 01:30 on 20180305 gives start 20180303, mid 20180304 and end
                    // 20180305, so rangeStart is 201803040200 and rangeEnd 201803050200. 14:30 on
                    // the same day gives 20180304, 20180305 and 20180306.
                    startDay = DateUtil.formatDay(DateUtil.addMinutes(ScheduleState.currentTime, -60 * 24 * 2));
                    midDay = DateUtil.formatDay(DateUtil.addMinutes(ScheduleState.currentTime, -60 * 24));
                    endDay = ScheduleState.dateKey;
                } else {
                    startDay = DateUtil.formatDay(DateUtil.addMinutes(ScheduleState.currentTime, -60 * 24));
                    midDay = ScheduleState.dateKey;
                    endDay = DateUtil.formatDay(DateUtil.addMinutes(ScheduleState.currentTime, 60 * 24));
                }
                ScheduleState.rangeStart = DateUtil.parseMinute(midDay + "0200");
                ScheduleState.rangeEnd = DateUtil.parseMinute(endDay + "0200");
                ScheduleState.flagStart = TransitData.holidays.contains(startDay);
                ScheduleState.flagMid = TransitData.holidays.contains(midDay);
                ScheduleState.flagEnd = TransitData.holidays.contains(endDay);
                break;
            }
        }
        // Kinds 1 and 3 set valid, which makes the comparators lead with arrival; kinds 2 and 4
        // clear it; any other kind leaves it unchanged.
        if (ScheduleState.kind == 1 || ScheduleState.kind == 3) {
            ScheduleState.valid = true;
        } else if (ScheduleState.kind == 2 || ScheduleState.kind == 4) {
            ScheduleState.valid = false;
        }
    }

    /**
     * A time after rangeEnd takes the end day's flag and a time before rangeStart the start day's.
     * Anything in between, both boundaries included, takes the mid day's flag.
     */
    public static boolean isActiveAt(Date ts) {
        if (ts.getTime() > rangeEnd.getTime()) {
            return flagEnd;
        }
        if (ts.getTime() < rangeStart.getTime()) {
            return flagStart;
        }
        return flagMid;
    }
}
