/*
 * Turns stations into pixel points on the bundled route map image and turns a tapped image point
 * back into a station. It also finds lines and stations by name. toPoint reads a station's map
 * position from its SplitRecord in TransitData. getStationPoints and findStationAt both go through
 * toPoint, so a drawn line and a tap hit test use the same coordinates. Name searches match
 * through AppState.containsName and return an empty list for a blank query.
 */
package com.jalvovia.metromannj.route;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalvovia.itinerary.SplitRecord;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.itinerary.TransitLine;
import com.jalvovia.metromannj.service.AppState;
import com.jalvovia.metromannj.service.RouteMapPaths;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The metro map's side of the data: where each station sits on the route map image, and lines and
 * stations found by name.
 */
public class StationLookup {
    /** A tap this close to a station, in image pixels, picks it. */
    private static final float TAP_RADIUS = 40;

    public static ImageSource getMapImageSource() {
        return ImageSource.asset(RouteMapPaths.getDefaultRouteMapPath());
    }

    /** null for a null station. */
    public static PointF toPoint(TimedNameRecord station) {
        if (station == null) return null;
        // The position is stored as text on the station's SplitRecord and parsed here. Both
        // coordinates are image pixels, the space that MetroView converts with sourceToViewCoord.
        SplitRecord uno = TransitData.unoStationOfStation(station.id);
        return new PointF(Float.parseFloat(uno.mapX), Float.parseFloat(uno.mapY));
    }

    public static List<PointF> getStationPoints(TransitLine line) {
        List<PointF> points = new ArrayList<>();
        // Points keep the order of line.stops, so neighbouring points are neighbouring stops and
        // MetroView.drawLine joins them in that order.
        for (Integer id : line.stops) {
            points.add(toPoint(TransitData.getStation(id)));
        }
        return points;
    }

    /** Listed lines whose names contain query (lower case); none for a blank query. */
    public static List<TransitLine> findLinesByName(String query) {
        List<TransitLine> found = new ArrayList<>();
        if (StringUtils.isBlank(query)) return found;
        for (TransitLine line : AppState.lines) {
            if (AppState.containsName(line.name, query)) found.add(line);
        }
        return found;
    }

    public static List<TimedNameRecord> findStationsByName(String query) {
        List<TimedNameRecord> found = new ArrayList<>();
        if (StringUtils.isBlank(query)) return found;
        for (TimedNameRecord station : TransitData.stations) {
            if (AppState.containsName(station.label, query)) found.add(station);
        }
        return found;
    }

    /** The station nearest to a point of the map image, or null when none is near. */
    public static TimedNameRecord findStationAt(PointF source) {
        TimedNameRecord nearest = null;
        // best starts at TAP_RADIUS, so a station is picked only within 40 pixels, and each hit
        // shrinks the radius. With stations at 30 and 12 pixels, the one at 12 is returned. On
        // equal distances the later station in the list wins, because <= lets it replace the
        // earlier one.
        float best = TAP_RADIUS;
        for (TimedNameRecord station : TransitData.stations) {
            PointF p = toPoint(station);
            float d = (float) Math.hypot(p.x - source.x, p.y - source.y);
            if (d <= best) {
                best = d;
                nearest = station;
            }
        }
        return nearest;
    }
}
