/*
 * Builds the data behind the station list, station info and timetable screens from TransitData and
 * AppState. Station lists are held as parallel lists, with line i paired with station group i.
 * filterByKeyword narrows the pair and buildRouteGroups turns it into a sectioned adapter.
 * getStationAt maps an adapter position back through the same groups, so both must come from one
 * pair. For a single station, findLinesForStation collects lines and ways, and the schedule
 * methods read departures through the link of a way at that station, loading timetables first.
 */
package com.jalvovia.metromannj.route;

import com.jalvovia.itinerary.CityInfo;
import com.jalvovia.itinerary.IntPair;
import com.jalvovia.itinerary.ListRecord;
import com.jalvovia.itinerary.Span;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;
import com.jalvovia.itinerary.TransitLine;
import com.jalvovia.metromannj.adapter.SectionListAdapter;
import com.jalvovia.metromannj.service.AppState;
import com.jalvovia.metromannj.service.StationNames;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists for the station list, the station info and the timetable screens.
 */
public class TimetableBuilder {

    /** Keeps the stations whose names contain query (lower case); a blank query keeps all. */
    public static void filterByKeyword(String query, List<TransitLine> items, List<List<TimedNameRecord>> groups,
                                       List<TransitLine> filteredItems, List<List<TimedNameRecord>> filteredGroups) {
        // The pairing survives filtering because a line is added only together with its kept
        // stations. Lines with no station kept are dropped, so no empty section appears. Results
        // are appended to the output lists, which are not cleared.
        for (int i = 0; i < items.size(); i++) {
            List<TimedNameRecord> kept = new ArrayList<>();
            for (TimedNameRecord station : groups.get(i)) {
                if (StringUtils.isBlank(query) || AppState.containsName(station.label, query)) kept.add(station);
            }
            if (!kept.isEmpty()) {
                filteredItems.add(items.get(i));
                filteredGroups.add(kept);
            }
        }
    }

    /** One section a line, headed by its name ("#" for the history), one row a station. */
    public static SectionListAdapter buildRouteGroups(List<TransitLine> items, List<List<TimedNameRecord>> groups) {
        SectionListAdapter adapter = new SectionListAdapter(1);
        for (int i = 0; i < items.size(); i++) {
            TransitLine line = items.get(i);
            // A line whose id is Integer.MIN_VALUE keeps its name as is. Every other line name and
            // station label is a code, turned into a display name through StationNames.
            adapter.addSection(line.id == Integer.MIN_VALUE ? line.name : StationNames.getNameByCode(line.name));
            for (TimedNameRecord station : groups.get(i)) {
                adapter.addPlainItem(StationNames.getNameByCode(station.label));
            }
        }
        return adapter;
    }

    /** The station at a list position; null for a header or a position off the list. */
    public static TimedNameRecord getStationAt(SectionListAdapter adapter, List<List<TimedNameRecord>> groups, int position) {
        // Positions count headers as well as rows, so sectionOfPosition and positionInSection
        // split a flat position into a group and an index. This holds only when the adapter was
        // built by buildRouteGroups from these same groups.
        if (position < 0 || position >= adapter.getItemCount() || adapter.isHeaderPosition(position)) return null;
        return groups.get(adapter.sectionOfPosition(position)).get(adapter.positionInSection(position));
    }

    /** The listed lines through a station, each with its ways that leave from it. */
    public static void findLinesForStation(TimedNameRecord station, List<TransitLine> lines, List<List<ListRecord>> ways) {
        for (TransitLine line : AppState.lines) {
            // Only lines in AppState.lines that stop here are taken. A line with no matching link
            // here still gets an entry with an empty way list, which keeps lines and ways
            // parallel.
            if (!line.stops.contains(station.id)) continue;
            List<ListRecord> found = new ArrayList<>();
            // A link belongs to this line when the way it runs on has lineIndex equal to the
            // line's id.
            for (IntPair p : TransitData.linksOfStation(station.id)) {
                ListRecord way = TransitData.getWay(TransitData.linkOf(p).wayIndex);
                if (way.lineIndex == line.id) found.add(way);
            }
            lines.add(line);
            ways.add(found);
        }
    }

    /**
     * Returns the first link that leaves station on the given way, or null when none does.
     */
    private static CityInfo linkFrom(int station, int way) {
        for (IntPair p : TransitData.linksOfStation(station)) {
            CityInfo link = TransitData.linkOf(p);
            if (link.wayIndex == way) return link;
        }
        return null;
    }

    private static String formatMinutes(int minutes) {
        // minutes / 60 % 24 wraps past midnight: 1443 minutes gives 24 % 24 = 0 hours and 3
        // minutes, "00:03". Both fields always have two digits, which the fixed substrings in
        // groupTimesByHour depend on.
        return StringUtils.formatLocale("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /** First and last departure of a way at a station, on weekdays and on holidays. */
    public static String formatServiceSchedule(TimedNameRecord station, ListRecord way) {
        // Timetables must be loaded before weekday and holiday times are read by index.
        TransitData.loadTimetables();
        CityInfo link = linkFrom(station.id, way.id);
        StringBuilder text = new StringBuilder();
        // -1 marks no service on that kind of day. Otherwise first and last are indexes into that
        // day's time table, and the text reads like "Weekdays 06:00-23:40" with a localized label.
        if (link.weekdayFirst != -1) {
            text.append(TransitData.localizedName("Weekdays")).append(' ')
                    .append(formatMinutes(TransitData.getWeekdayTime(link.weekdayFirst).departure)).append('-')
                    .append(formatMinutes(TransitData.getWeekdayTime(link.weekdayLast).departure));
        }
        if (link.weekendFirst != -1) {
            text.append("  ").append(TransitData.localizedName("Holidays")).append(' ')
                    .append(formatMinutes(TransitData.getWeekendTime(link.weekendFirst).departure)).append('-')
                    .append(formatMinutes(TransitData.getWeekendTime(link.weekendLast).departure));
        }
        // trim drops the two leading spaces when only the holiday part is present, and gives an
        // empty string when neither kind of day has service.
        return text.toString().trim();
    }

    /**
     * Departures of a way at a station (timetable 0 weekdays, 1 holidays) grouped by hour: one
     * title an hour ("06"), with that hour's minutes ("00", "10", ...).
     */
    public static void groupTimesByHour(int timetable, int station, int way, List<String> indexTitles, List<List<String>> rows) {
        TransitData.loadTimetables();
        // Both outputs are cleared first, so after the call they hold only this way's groups.
        indexTitles.clear();
        rows.clear();
        CityInfo link = linkFrom(station, way);
        // A link's times form the index range first..last in the chosen table. A first of -1 means
        // no service, and the loop condition then leaves both lists empty.
        int first = timetable == 0 ? link.weekdayFirst : link.weekendFirst;
        int last = timetable == 0 ? link.weekdayLast : link.weekendLast;
        for (int i = first; first != -1 && i <= last; i++) {
            Span span = timetable == 0 ? TransitData.getWeekdayTime(i) : TransitData.getWeekendTime(i);
            // The hour is the first two characters of the formatted time and the minutes start at
            // index 3. Departures 06:00, 06:10 and 07:05 give titles "06" and "07" with rows
            // ["00", "10"] and ["05"]. A title is added whenever the hour differs from the last
            // title, so only consecutive departures in one hour share a row.
            String hour = formatMinutes(span.departure).substring(0, 2);
            if (indexTitles.isEmpty() || !indexTitles.get(indexTitles.size() - 1).equals(hour)) {
                indexTitles.add(hour);
                rows.add(new ArrayList<String>());
            }
            rows.get(rows.size() - 1).add(formatMinutes(span.departure).substring(3));
        }
    }
}
