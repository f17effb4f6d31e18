/*
 * Formats and parses dates through shared SimpleDateFormat objects pinned to Locale.US, so digits
 * and field order stay the same whatever the device language. Parsing goes through parseWith,
 * which prints and swallows errors and returns null, and formatParsedDay passes that null on. All
 * formatters use the device's default time zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static SimpleDateFormat fullTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    public static SimpleDateFormat minuteTimestampFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
    public static SimpleDateFormat compactDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static SimpleDateFormat isoDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Whole minutes from 'from' to 'to', cut toward zero by long division: 119999 ms gives 1 and
     * -90000 ms gives -1, so a negative result means 'to' is earlier.
     */
    public static int minutesBetween(Date to, Date from) {
        return (int) ((to.getTime() - from.getTime()) / 60000);
    }

    private static String formatWith(SimpleDateFormat formatter, Date date) {
        return formatter.format(date);
    }

    public static String formatTimestamp(Date date) {
        return formatWith(fullTimestampFormat, date);
    }

    /**
     * Makes a new formatter on each call, and an invalid pattern throws IllegalArgumentException
     * from here, unlike the parse helpers, which never throw.
     */
    public static String formatWithPattern(Date date, String pattern) {
        return formatWith(new SimpleDateFormat(pattern, Locale.US), date);
    }

    /**
     * Reads the minute-precision pattern that formatMinuteTimestamp writes, not the seconds
     * pattern of formatTimestamp.
     */
    public static Date parseTimestamp(String str) {
        return parseWith(minuteTimestampFormat, str);
    }

    private static Date parseWith(SimpleDateFormat formatter, String str) {
        try {
            return formatter.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatMinuteTimestamp(Date date) {
        return formatWith(minuteTimestampFormat, date);
    }

    public static Date parseCompactDay(String dayStr) {
        return parseWith(compactDayFormat, dayStr);
    }

    /**
     * Turns yyyyMMdd text into yyyy-MM-dd. Unparseable input gives null, as parseCompactDay does.
     */
    public static String formatParsedDay(String raw) {
        Date date = parseCompactDay(raw);
        return date == null ? null : formatIsoDay(date);
    }

    public static String formatIsoDay(Date date) {
        return formatWith(isoDayFormat, date);
    }

    public static String formatTimeOfDay(Date date) {
        return formatWith(timeOfDayFormat, date);
    }

    private static final String[] weekdayNames = new String[] { "日", "一", "二", "三", "四", "五", "六" };

}
