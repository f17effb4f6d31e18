/*
 * Path helpers that cover two stores: bundled assets, recognised by
 * AppContext.isVersionedAssetPath, and the ordinary file system. Existence checks and listings go
 * to the AssetManager for asset paths and to java.io.File otherwise, while makeDirs and
 * deleteQuietly refuse asset paths outright. Every asset branch and both directory getters use
 * AppContext's stored Context, so setAppContext must run first.
 */
package app.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;

public class FileUtils {
    public static String getFilesDirPath() {
        return AppContext.getAppContext().getFilesDir().getAbsolutePath();
    }

    public static String joinPath(String... pathSegments) {
        // Segments are joined as given with the platform separator and no trimming, so on Android
        // joinPath("a/", "b") gives "a//b".
        return StringUtils.joinWith(Arrays.asList(pathSegments), File.separator);
    }

    /**
     * Children go first because File.delete only removes empty directories; the result of each
     * delete is ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) for (File f : fileOrDirectory.listFiles()) deleteRecursively(f);
        fileOrDirectory.delete();
    }

    /**
     * An asset counts as present if it opens; the stream is closed at once, and a failed open is
     * printed and gives false.
     */
    public static boolean existsAnywhere(String path) {
        if (StringUtils.isBlank(path)) return false;
        boolean exists = false;
        try {
            if (!AppContext.isVersionedAssetPath(path))
                return new File(path).exists();
            AssetManager assetManager = AppContext.getAppContext().getAssets();
            InputStream istr = null;
            try {
                istr = assetManager.open(path);
                exists = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (istr != null) istr.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    public static String getCacheDirPath() {
        return AppContext.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Returns true only when the directory was missing and mkdirs created it, so false covers an
     * existing directory, a blank or asset path, and a failed create alike.
     */
    public static boolean makeDirs(String dir) {
        if (StringUtils.isBlank(dir)) return false;
        if (AppContext.isVersionedAssetPath(dir)) return false;
        File d = new File(dir);
        if (!d.exists()) {
            return d.mkdirs();
        }
        return false;
    }

    public static void deleteQuietly(String path) {
        if (StringUtils.isBlank(path)) return;
        if (AppContext.isVersionedAssetPath(path)) return;
        File fileOrDirectory = new File(path);
        if (fileOrDirectory.exists()) {
            deleteRecursively(fileOrDirectory);
        }
    }

    public static String[] listEntries(String path) {
        try {
            if (AppContext.isVersionedAssetPath(path)) {
                // Robolectric's asset manager lists nested files ("1/config.csv"): keep each
                // child's own name once.
                LinkedHashSet<String> names = new LinkedHashSet<>();
                // Splitting on "/" and collecting into a LinkedHashSet keep the listing order
                // while dropping repeats, so "1/config.csv" and "1/map.csv" give one entry "1".
                for (String entry : AppContext.getAppContext().getAssets().list(path)) names.add(entry.split("/")[0]);
                return names.toArray(new String[0]);
            }
            // A missing path falls through to the empty array, while an existing plain file makes
            // File.list return null, which is passed on unchanged.
            File d = new File(path);
            if (d.exists()) {
                return d.list();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[] {};
    }

}
