/*
 * Connects AppState to the planners. loadRoutes builds a search code from AppState, loads it into
 * ScheduleState, runs RoutePlanner when the schedule is valid or ItineraryPlanner otherwise, and
 * colours each leg by its line. The other methods read AppState.routes and
 * AppState.cachedRouteIndex and turn the selected route into titles, labels and share text. The
 * class keeps no state of its own.
 */
package com.jalvovia.metromannj.route;

import android.graphics.Color;

import com.jalvovia.itinerary.DateUtil;
import com.jalvovia.itinerary.ItineraryPlanner;
import com.jalvovia.itinerary.LegRecord;
import com.jalvovia.itinerary.RouteInfo;
import com.jalvovia.itinerary.RoutePlanner;
import com.jalvovia.itinerary.ScheduleState;
import com.jalvovia.itinerary.StationInfo;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.AppState;
import com.jalvovia.metromannj.service.StationNames;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs the search that AppState describes and turns its routes into the texts the result and
 * route screens show.
 */
public class RouteFormatter {
    /** Config kind for each AppState.searchType: depart at, arrive by, first, last train, now. */
    private static final int[] KINDS = {1, 2, 3, 4, 1};

    /**
     * Builds the 32-character code that ScheduleState.load reads: city prefix, yyyyMMddHHmm, the
     * two station codes and the config "K{kind}M{mode}" (mode 1 by time, 2 by transfers).
     */
    public static String buildSearchCode() {
        // A missing departTime falls back to the current moment.
        Date time = AppState.departTime == null ? new Date() : AppState.departTime;
        // The kind comes from KINDS[searchType] and the mode is searchOption plus one, so type 3
        // with option 1 ends in K4M2.
        return StringUtils.formatLocale("%s%s%s%sK%dM%d", AppSettings.city.toUpperCase(), DateUtil.formatMinute(time),
                AppState.fromStation.code, AppState.toStation.code, KINDS[AppState.searchType], AppState.searchOption + 1);
    }

    public static List<RouteInfo> loadRoutes() {
        // With either station missing, no search runs and an empty list is returned.
        if (AppState.fromStation == null || AppState.toStation == null) return new ArrayList<>();
        // first and last train searches read the timetables while loading
        TransitData.loadTimetables();
        // load must run before ScheduleState.valid is read on the next line, because that flag
        // picks the planner.
        ScheduleState.load(buildSearchCode());
        List<RouteInfo> routes = ScheduleState.valid ? new RoutePlanner().plan() : new ItineraryPlanner().plan();
        for (RouteInfo route : routes) {
            for (LegRecord leg : route.legs) {
                // The colour is looked up by the leg's lineName through findUnoStation and stored
                // on the leg for the screens.
                leg.lineColor = TransitData.findUnoStation(leg.lineName).color;
            }
        }
        return routes;
    }

    public static RouteInfo getRouteAt(int index) {
        // The index must lie within AppState.routes; List.get throws IndexOutOfBoundsException
        // otherwise.
        return AppState.routes.get(index);
    }

    public static RouteInfo getCurrentRoute() {
        return getRouteAt(AppState.cachedRouteIndex);
    }

    public static boolean isFirstRoute() {
        // A negative index also counts as the first route.
        return AppState.cachedRouteIndex <= 0;
    }

    public static boolean isLastRoute() {
        // With one route, index 0 is both first and last; with none, size - 1 is -1, so every
        // index of 0 or more counts as last.
        return AppState.cachedRouteIndex >= AppState.routes.size() - 1;
    }

    /** The stations of the current route in riding order, each once. */
    public static List<TimedNameRecord> getRouteStations() {
        // Each leg contributes its start, its listed stops and its end, and contains drops
        // repeats, so a transfer station shared by two legs appears once. Legs A-B-C and C-D give
        // A, B, C, D.
        List<TimedNameRecord> stations = new ArrayList<>();
        for (LegRecord leg : getCurrentRoute().legs) {
            List<String> codes = new ArrayList<>();
            codes.add(leg.startStation);
            codes.addAll(leg.stationCodes);
            codes.add(leg.endStation);
            for (String code : codes) {
                TimedNameRecord station = TransitData.findStation(code);
                if (!stations.contains(station)) stations.add(station);
            }
        }
        return stations;
    }

    /** "yyyyMMddHHmm" to "HH:mm". */
    public static String formatStationName(String time) {
        // The hours sit at characters 8 and 9 and the minutes at 10 and 11, so "yyyyMMdd0930"
        // becomes "09:30"; a shorter string throws StringIndexOutOfBoundsException.
        return time.substring(8, 10) + ":" + time.substring(10, 12);
    }

    public static String formatDepartureLabel(String time) {
        return formatStationName(time) + " " + TransitData.localizedName("Dep");
    }

    public static String formatArrivalLabel(String time) {
        return formatStationName(time) + " " + TransitData.localizedName("Arr");
    }

    public static String formatRouteEnds(RouteInfo route) {
        return formatStationName(route.departureTime) + " \u2192 " + formatStationName(route.arrivalTime);
    }

    public static String formatDuration(RouteInfo route) {
        // A_Minutes is a format pattern from the language table, with totalTime as its argument.
        return StringUtils.formatLocale(TransitData.localizedName("A_Minutes"), route.totalTime);
    }

    public static String formatCost(RouteInfo route) {
        // The fare is prefixed with the current city's code, which is its currency prefix, and
        // followed by the transfer count formatted through A_Transfers.
        return StringUtils.formatLocale("%s%s  %s", TransitData.currentCity.code, route.fare,
                StringUtils.formatLocale(TransitData.localizedName("A_Transfers"), route.transfers));
    }

    public static String formatSectionLabel(LegRecord leg) {
        return StationNames.getNameByCode(leg.lineName) + " " + StationNames.getNameByCode(leg.wayName);
    }

    /** The line names of a route joined by arrows. */
    public static String buildStationPath(RouteInfo route) {
        List<String> names = new ArrayList<>();
        for (LegRecord leg : route.legs) names.add(StationNames.getNameByCode(leg.lineName));
        // A one-leg route gives a single line name with no arrow.
        return StringUtils.joinWith(names, " \u2192 ");
    }

    /** "departure → arrival" of the search. */
    public static String buildShareTitle() {
        return StationNames.getNameByInfo(AppState.fromStation) + " \u2192 " + StationNames.getNameByInfo(AppState.toStation);
    }

    public static String buildTitle() {
        // Needs a current route, since formatRouteEnds reads its times; the title spans two lines.
        return buildShareTitle() + "\n" + formatRouteEnds(getCurrentRoute());
    }

    public static String buildShareHeader() {
        return AppSettings.getCityName() + " " + TransitData.localizedName("Metro") + ": " + buildShareTitle();
    }

    /** The current route as plain text: ends, duration, fare, then each leg with its times. */
    public static String buildShareText() {
        RouteInfo route = getCurrentRoute();
        StringBuilder text = new StringBuilder(buildShareTitle()).append('\n')
                .append(formatRouteEnds(route)).append("  ").append(formatDuration(route)).append("  ")
                .append(formatCost(route)).append('\n');
        // Each leg adds three lines: departure time and station, then line and way, then arrival
        // time and station.
        for (LegRecord leg : route.legs) {
            text.append(formatDepartureLabel(leg.departureTime)).append(' ').append(StationNames.getNameByCode(leg.startStation))
                    .append('\n').append(formatSectionLabel(leg)).append('\n')
                    .append(formatArrivalLabel(leg.arrivalTime)).append(' ').append(StationNames.getNameByCode(leg.endStation)).append('\n');
        }
        return text.toString();
    }

    /** A colour "RRGGBB" from the data; grey where none is given. */
    public static int getRouteColor(String color) {
        // A blank colour gives Color.GRAY; otherwise "#" is prepended, and Color.parseColor throws
        // IllegalArgumentException on text it cannot read.
        return StringUtils.isBlank(color) ? Color.GRAY : Color.parseColor("#" + color);
    }

    /**
     * The leg's place in a fare ride: 1 starts a priced ride, 0 continues the ride before it (its
     * fare sits on the first leg), -1 belongs to no fare table. A leg outside the route matches
     * none.
     */
    public static boolean isSectionSelectable(RouteInfo route, int leg, int kind) {
        if (leg < 0 || leg >= route.legs.size()) return false;
        LegRecord record = route.legs.get(leg);
        boolean priced = false;
        // priced becomes true if any fare table lists the leg's wayName; the loop does not stop at
        // the first match, but the result is the same.
        for (StationInfo fare : TransitData.fares) {
            priced |= fare.lineCodes.contains(record.wayName);
        }
        // A leg on a priced way gives 0 with fare "0" and 1 with fare "3"; a way in no table gives
        // -1 whatever its fare.
        int section = !priced ? -1 : StringUtils.isEqual(record.fare, "0") ? 0 : 1;
        return section == kind;
    }
}
