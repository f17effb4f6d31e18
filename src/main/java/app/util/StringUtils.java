/*
 * Thin wrappers over android.text.TextUtils and String.format that give the app one place for
 * joining, splitting, null-safe equality and emptiness checks.
 */
package app.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class StringUtils {
    public static String formatLocale(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    public static String joinWithComma(List<String> tokens) {
        return joinWith(tokens, ",");
    }

    public static String joinWith(List<String> tokens, String delimiter) {
        return TextUtils.join(delimiter, tokens);
    }

    /**
     * The argument is a regex matched as the two-character CRLF sequence, so text with bare LF
     * line ends comes back as one element.
     */
    public static String[] splitLines(String multiStringLine) {
        return splitBy(multiStringLine, "\r\n");
    }

    public static String[] splitBy(String line, String regex) {
        return TextUtils.split(line, regex);
    }

    /**
     * Null-safe: two nulls are equal, while a null and a string are not.
     */
    public static boolean isEqual(String first, String second) {
        return TextUtils.equals(first, second);
    }

    public static String[] splitComma(String line) {
        return splitBy(line, ",");
    }

    /**
     * True for null and for an empty string; whitespace-only text does not count as blank.
     */
    public static boolean isBlank(String text) {
        return TextUtils.isEmpty(text);
    }
}
