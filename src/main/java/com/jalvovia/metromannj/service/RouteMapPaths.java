/*
 * Finds the newest complete data directory for a city in two places: bundled under
 * getVersion()/city and internal under the app files directory v201803/city. Each holds numbered
 * version subdirectories. findLatestVersion picks the highest-numbered complete one, and
 * getLatestMapPath chooses between the two roots, favouring the bundled one on a tie. initRouteMap
 * stores the results in the static fields and hands them to TransitData.initialize.
 * getDefaultRouteMapPath builds on routeMapPath, so it depends on initRouteMap having run.
 */
package com.jalvovia.metromannj.service;

import app.util.AppContext;
import app.util.FileUtils;
import app.util.StringUtils;

import com.jalvovia.itinerary.TransitData;

public class RouteMapPaths {
    public static Integer routeMapVersion;
    public static String routeMapPath;
    public static String dataVersion;

    /**
     * For example, bundled 3 and internal 5 give internal/5; both at 4 give bundled/4; if neither
     * root has a complete version the result is "".
     */
    public static String getLatestMapPath(String city) {
        String pathBundle = RouteMapPaths.getDirPath(city);
        Integer verBundled = findLatestVersion(pathBundle);

        String pathInternal = RouteMapPaths.getDataDirPath(city);
        Integer verInternal = findLatestVersion(pathInternal);

        if (verBundled != null && verInternal != null) {
            if (verBundled >= verInternal) {
                return FileUtils.joinPath(pathBundle, String.valueOf(verBundled));
            } else {
                return FileUtils.joinPath(pathInternal, String.valueOf(verInternal));
            }
        } else if (verBundled != null) {
            return FileUtils.joinPath(pathBundle, String.valueOf(verBundled));
        } else if (verInternal != null) {
            return FileUtils.joinPath(pathInternal, String.valueOf(verInternal));

        } else {
            return "";
        }
    }

    /**
     * cn and en are returned without checking that the file exists. tw and ja are used only if
     * their file exists, otherwise English; any other language also gets English.
     */
    public static String getRouteMapPathForLang(String city, String lang) {
        String baseMapPath = getLatestMapPath(city);
        String cnMapPath = buildMapPath(baseMapPath, city, "cn");
        String enMapPath = buildMapPath(baseMapPath, city, "en");
        String twMapPath = buildMapPath(baseMapPath, city, "tw");
        String jaMapPath = buildMapPath(baseMapPath, city, "ja");

        String mapPath;
        if (StringUtils.isEqual(lang, "cn")) {
            mapPath = cnMapPath;
        } else if (StringUtils.isEqual(lang, "en")) {
            mapPath = enMapPath;
        } else if (StringUtils.isEqual(lang, "tw") && FileUtils.existsAnywhere(twMapPath)) {
            mapPath = twMapPath;
        } else if (StringUtils.isEqual(lang, "ja") && FileUtils.existsAnywhere(jaMapPath)) {
            mapPath = jaMapPath;
        } else {
            mapPath = enMapPath;
        }
        return mapPath;
    }

    private static String buildMapPath(String mapDir, String city, String lang) {
        // For example, city "nj" with lang "en" gives mapDir/routemap_nj_en.png.
        return FileUtils.joinPath(mapDir, StringUtils.formatLocale("routemap_%s_%s.png", city, lang));
    }

    public static void initRouteMap() {
        dataVersion = RouteMapPaths.currentDataVersion();
        routeMapPath = getLatestMapPath(AppSettings.city);
        // Stays null when neither root holds a complete version.
        routeMapVersion = getMaxVersion(AppSettings.city);
        TransitData.initialize(AppSettings.city, AppSettings.language, dataVersion, routeMapPath);
    }

    /**
     * Compares the same two candidates as getLatestMapPath but returns only the larger number, or
     * null when there is none.
     */
    public static Integer getMaxVersion(String city) {
        Integer verBundled = findLatestVersion(getDirPath(city));
        Integer verInternal = findLatestVersion(getDataDirPath(city));
        if (verBundled != null && verInternal != null) {
            return Math.max(verBundled, verInternal);
        } else if (verBundled != null) {
            return verBundled;
        } else if (verInternal != null) {
            return verInternal;
        } else {
            return null;
        }
    }

    public static String currentDataVersion() {
        return getVersion();
    }

    private static boolean checkFile(String path, String file) {
        return FileUtils.existsAnywhere(FileUtils.joinPath(path, file));
    }

    public static String getRailmapPath() {
        return FileUtils.joinPath(RouteMapPaths.dataVersion, "railmap.png");
    }

    public static String getDirPath(String city) {
        return FileUtils.joinPath(getVersion(), city);
    }

    public static String getWeixinPath() {
        return FileUtils.joinPath(RouteMapPaths.dataVersion, "weixin.png");
    }

    public static String getDataDirPath(String city) {
        return FileUtils.joinPath(getDataRoot(), city);
    }

    /**
     * Complete entries are parsed as integers, so a complete directory with a non-numeric name
     * throws NumberFormatException. Returns null when no entry is complete.
     */
    private static Integer findLatestVersion(String parent) {
        String[] files = FileUtils.listEntries(parent);
        Integer version = null;
        for (String f : files) {
            String dir = FileUtils.joinPath(parent, f);
            if (isDataComplete(dir)) {
                Integer n = Integer.parseInt(f);
                if (version == null || n > version) {
                    version = n;
                }
            }
        }
        return version;
    }

    public static String getDefaultRouteMapPath() {
        // Falls back to the English map when none exists in the current map language; the English
        // path itself is not checked.
        String trialMapPath = buildMapPath(routeMapPath, AppSettings.city, TransitData.currentLanguage.mapLang);
        if (!FileUtils.existsAnywhere(trialMapPath)) {
            trialMapPath = buildMapPath(routeMapPath, AppSettings.city, "en");
        }
        return trialMapPath;
    }

    public static String getVersion() {
        return "v201803";
    }

    /**
     * && binds tighter than ||, so a versioned asset path counts as complete without any file
     * checks. Otherwise all thirteen CSV files must exist.
     */
    private static boolean isDataComplete(String path) {
        return AppContext.isVersionedAssetPath(path)
                || checkFile(path, "holiday.csv")
                && checkFile(path, "config.csv")
                && checkFile(path, "lang.csv")
                && checkFile(path, "uno.csv")
                && checkFile(path, "fare.csv")
                && checkFile(path, "station.csv")
                && checkFile(path, "line.csv")
                && checkFile(path, "way.csv")
                && checkFile(path, "link.csv")
                && checkFile(path, "transferfrom.csv")
                && checkFile(path, "transferto.csv")
                && checkFile(path, "timetable.csv")
                && checkFile(path, "weekday.csv");
    }

    /**
     * Asks for the directory to be created on every call before returning its path.
     */
    public static String getDataRoot() {
        String dir = FileUtils.joinPath(FileUtils.getFilesDirPath(), "v201803");
        FileUtils.makeDirs(dir);
        return dir;
    }
}
