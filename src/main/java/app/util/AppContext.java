/*
 * Keeps the app's Context in a static field and uses it to read text either from the bundled asset
 * store or from the file system. setAppContext has to run before any asset read, because
 * openStream calls getAssets on the stored Context; plain file paths never touch it. readText
 * picks the source through isVersionedAssetPath and decodes the bytes as UTF-8, and parseGrid
 * turns that text into a fixed-size int matrix.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppContext {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private static String readStream(InputStream input) throws IOException {
        int size = input.available();
        byte[] buffer = new byte[size];
        input.read(buffer);
        input.close();
        return new String(buffer, "UTF-8");
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * The path is lowercased before the check, so "V201803/a.csv" also counts as an asset path; a
     * null path throws NullPointerException.
     */
    public static boolean isVersionedAssetPath(String p) {
        return p.toLowerCase().startsWith("v201803");
    }

    // Parses comma-separated, newline-terminated rows of non-negative integers.
    public static int[][] parseGrid(String pathOrTag, int rowCount, int columnCount) {
        // The caller fixes the size: more rows or columns than given throw
        // ArrayIndexOutOfBoundsException, and cells the text never reaches stay 0.
        int[][] parsed = new int[rowCount][columnCount];
        String raw = readText(pathOrTag);
        int row = 0;
        int column = 0;
        int tally = 0;
        // The codes are ASCII: 44 comma, 13 carriage return, 10 line feed. For "12,3\n" the tally
        // becomes 1 then 12, the comma stores 12 in [0][0], and the line feed stores 3 in [0][1]
        // and moves to row 1.
        for (int d = 0; d < raw.length(); d++) {
            int digital = (int) raw.charAt(d);
            switch (digital) {
                case 44:
                    parsed[row][column] = tally;
                    column++;
                    tally = 0;
                    break;
                case 13:
                    break;
                // A row's last value is stored only when its line feed arrives, so the text must
                // end with one for its final cell to be filled.
                case 10:
                    parsed[row][column] = tally;
                    column = 0;
                    row++;
                    tally = 0;
                    break;
                default:
                    tally = tally * 10 + (digital - 48);
                    break;
            }
        }
        return parsed;
    }

    /**
     * Any failure, a missing file included, is printed and turned into an empty string instead of
     * an exception.
     */
    public static String readText(String pathOrTag) {
        try {
            InputStream in = openStream(pathOrTag);
            return readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static InputStream openStream(String pathOrTag) throws IOException {
        if (isVersionedAssetPath(pathOrTag)) {
            return appContext.getAssets().open(pathOrTag);
        }
        return new FileInputStream(new File(pathOrTag));
    }
}
