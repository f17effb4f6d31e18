/*
 * Formats numbers for display, and both helpers drop digits by integer division before the decimal
 * step.
 */
package app.util;

import java.text.DecimalFormat;
import java.util.List;

public class FormatUtils {
    public static String formatOneDecimal(int number) {
        // number / 100 truncates first: 12345 becomes 123, then 12.3.
        double d = number / 100 / 10.0d;
        return new DecimalFormat("#.#").format(d);
    }

    public static String formatMegabytes(long bytes) {
        // 1572864 bytes gives 150 hundredths, then "1.5".
        double megabytes = (bytes * 100) / 1048576 / 100.0d;
        return new DecimalFormat("#.##").format(megabytes);
    }

    public static String[] toStringArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }
}
