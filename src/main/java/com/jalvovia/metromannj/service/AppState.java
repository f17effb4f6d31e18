/*
 * Static state shared across screens: the current search, its cached routes, and the list of
 * transit lines with their stations. restoreState fixes the start-up order. loadSearch must run
 * before applySearchToDb because the second copies what the first read. After that it clears
 * routes, loads history, and rebuilds the lines from whatever TransitData currently holds.
 */
package com.jalvovia.metromannj.service;

import android.app.Activity;
import android.content.Intent;

import app.util.StringUtils;

import com.jalvovia.itinerary.RouteInfo;
import com.jalvovia.itinerary.SplitRecord;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.itinerary.TransitLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppState {

    public static List<RouteInfo> routes = new ArrayList<>();
    /**
     * Integer.MIN_VALUE marks that no route index is cached; clearRoutes puts it back.
     */
    public static int cachedRouteIndex = Integer.MIN_VALUE;
    public static SplitRecord fromStation;
    public static SplitRecord toStation;
    public static Date departTime;
    public static int searchType;
    public static int searchOption;

    /**
     * lines, lineNames and lineStations are parallel: index i in each describes the same line.
     */
    public static List<TransitLine> lines = new ArrayList<>();
    public static List<String> lineNames = new ArrayList<>();
    public static List<List<TimedNameRecord>> lineStations = new ArrayList<>();

    public static void restoreState() {
        AppSettings.loadSearch();
        AppSettings.applySearchToDb();
        clearRoutes();
        AppSettings.loadHistory();
        buildLines();
    }

    /**
     * The launch intent with NEW_TASK | CLEAR_TASK replaces the current task. System.exit then
     * ends the process, so every static field here starts fresh on the next launch.
     */
    public static void restartApp(Activity activity) {
        String packageName = activity.getBaseContext().getPackageName();
        Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        System.exit(0);
    }

    /**
     * Sorts in place, ignoring case, by the pipe-joined formatted string. The localized name leads
     * the string, so it decides most orderings and the later parts break ties.
     */
    public static void sortStations(List<TimedNameRecord> records) {
        Collections.sort(records, new Comparator() {
            @Override
            public int compare(Object anObject, Object anotherObject) {
                return compareByName((TimedNameRecord) anObject, (TimedNameRecord) anotherObject);
            }

            public int compareByName(TimedNameRecord arg0, TimedNameRecord arg1) {
                String station0 = StationNames.getFormattedNames(arg0.label);
                String station1 = StationNames.getFormattedNames(arg1.label);
                return station0.compareToIgnoreCase(station1);
            }
        });
    }

    /**
     * Only the name side is lower-cased, so callers must pass a query that is already lower-case.
     * A match anywhere in the formatted string counts, including alt and English names.
     */
    public static boolean containsName(String name, String query) {
        return StationNames.getFormattedNames(name).toLowerCase().contains(query);
    }

    private static void clearRoutes() {
        routes.clear();
        cachedRouteIndex = Integer.MIN_VALUE;
    }

    private static void buildLines() {
        lines.clear();
        lineNames.clear();
        for (TransitLine line : TransitData.lines) {
            SplitRecord record = TransitData.findUnoStation(line.name);
            // Lines whose name record has a blank indexKey are left out, and all three lists skip
            // them together.
            if (StringUtils.isBlank(record.indexKey)) {
                continue;
            }
            lines.add(line);
            lineNames.add(record.indexKey);
        }

        lineStations.clear();
        for (TransitLine line : lines) {
            List<TimedNameRecord> stations = new ArrayList<>();
            for (Integer id : line.stops) {
                TimedNameRecord record = TransitData.getStation(id);
                // Repeated stops are kept once, in the order they first appear, with sameness
                // decided by equals. For example, stops [1, 2, 3, 1] give three stations.
                if (stations.contains(record)) {
                    continue;
                }
                stations.add(record);
            }
            lineStations.add(stations);
        }
    }
}
