/*
 * Reads POI category names from the language table and finds the stations within RADIUS of a
 * point, nearest first.
 */
package com.jalvovia.metromannj.route;

import com.jalvovia.itinerary.SplitRecord;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;

import app.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby search: POI categories from the language table, and stations near a point.
 */
public class NearbyHelper {
    /** Stations within this many metres count as nearby. */
    private static final double RADIUS = 1000;

    /** The POI category searched for category i (0 to 3). */
    public static String getCategoryTitle(int category) {
        // Keys run PoiType0 to PoiType3 here and Poi0 to Poi3 in getCategoryLabel.
        return TransitData.localizedName("PoiType" + category);
    }

    public static String getCategoryLabel(int category) {
        return TransitData.localizedName("Poi" + category);
    }

    /** Stations within RADIUS of the point, nearest first. */
    public static List<TimedNameRecord> findNearbyStations(double latitude, double longitude) {
        List<TimedNameRecord> found = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (TimedNameRecord station : TransitData.stations) {
            SplitRecord uno = TransitData.unoStationOfStation(station.id);
            // Distance is measured to the coordinates of the station's unoStationOfStation record;
            // these are stored as strings and parsed on every call.
            double d = GeoUtils.haversineDistance(latitude, longitude, Double.parseDouble(uno.latitude), Double.parseDouble(uno.longitude));
            if (d > RADIUS) continue;
            // Insertion keeps both lists sorted together: the new station goes after every station
            // at an equal or smaller distance, so ties stay in data order. For distances [200,
            // 500] and d 500, i ends at 2.
            int i = 0;
            while (i < distances.size() && distances.get(i) <= d) i++;
            found.add(i, station);
            distances.add(i, d);
        }
        return found;
    }
}
