/*
 * Date helpers built around two shared formatters, "yyyyMMddHHmm" and "yyyyMMdd", which use the
 * default time zone; parseMinute and formatMinute convert the minute form used for schedule keys.
 */
package com.jalvovia.itinerary;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static SimpleDateFormat dtFormat = new SimpleDateFormat("yyyyMMddHHmm");
    public static SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Truncates toward zero: 90 s gives 1, and minus 90 s gives -1.
     */
    public static int minutesBetween(Date date1, Date date2) {
        long interval = date1.getTime() - date2.getTime();
        return (int)(interval / 1000 / 60);
    }

    public static Boolean isBlank(String s) {
        return s == null || s.length() == 0;
    }

    public static String formatMinute(Date date) {
        return dtFormat.format(date);
    }

    public static Date addMinutes(Date date, int minutes) {
        // 60 * 1000L makes the product long, so large minute counts do not overflow.
        return new Date(date.getTime() + minutes * 60 * 1000L);
    }

    public static String formatDay(Date date) {
        return dFormat.format(date);
    }

    /**
     * Prints the stack trace and returns null when s cannot be parsed.
     */
    public static Date parseMinute(String s) {
        try {
            return dtFormat.parse(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
