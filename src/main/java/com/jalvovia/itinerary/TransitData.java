/*
 * Holds one itinerary data set in static fields that every method shares: cities and language
 * names come from CSV files under dataDir, while holidays, configs, station and line records,
 * ways, links, transfer records and timetables come from secondaryDataDir. initialize clears the
 * lists, stores the city, language and directories, then loads cities, languages and the rest.
 * Each loader reads only while its list is empty, so a reload needs the matching clear first.
 * Timetables load separately through loadTimetables, which must run before the departure and
 * arrival searches, and those searches move the caller's Date in place.
 */
package com.jalvovia.itinerary;

import app.util.AppContext;
import app.util.FileUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TransitData {
	public static List<City> cities = new ArrayList<>();
	public static List<String> langCodes = new ArrayList<>();
	public static List<String> langNames = new ArrayList<>();
	public static List<String> holidays = new ArrayList<>();
	public static List<Config> configs = new ArrayList<>();
	public static List<CodeRecord> langEntries = new ArrayList<>();
	public static List<SplitRecord> stationNames = new ArrayList<>();
	public static List<StationInfo> fares = new ArrayList<>();
	public static List<TimedNameRecord> stations = new ArrayList<>();
	public static List<TransitLine> lines = new ArrayList<>();
	public static List<ListRecord> ways = new ArrayList<>();
	public static List<CityInfo> links = new ArrayList<>();
	public static List<IntRecord> transferFrom = new ArrayList<>();
	public static List<IntRecord> transferTo = new ArrayList<>();
	public static List<Span> weekdayTimes = new ArrayList<>();
	public static List<Span> weekendTimes = new ArrayList<>();
	public static HashMap<String, String> localizedNames = new HashMap<>();
	public static HashMap<String, String> romajiNames = new HashMap<>();
	public static HashMap<String, String> englishNames = new HashMap<>();

	/**
	 * readCsv and readSecondaryCsv join these directories with file names, and loadCities matches
	 * cityName, so initialize sets them before loading.
	 */
	public static String cityName = "", language = "", dataDir = "", secondaryDataDir = "";
	public static City currentCity;
	
	public static CodeRecord currentLanguage;
	/**
	 * Row counts from the first line of timetable.csv; a nonzero weekdayCount tells
	 * loadTimetableHeader the header is already read.
	 */
	public static int weekdayCount, weekendCount;

	/**
	 * Reads mmcity.csv only while cities is empty, skipping blank lines, then sets currentCity to
	 * the city named cityName, or null when none matches.
	 */
	public static void loadCities() {
		if (cities.isEmpty()) {
			String[] lines = readCsv("mmcity.csv");
			for (String line : lines) {
				if (StringUtils.isBlank(line)) continue;
				cities.add(new City(line));
			}
			currentCity = findCity(cityName);
		}
	}

	/**
	 * Splits each mmlang.csv row on "<,>" and stores three names per key: the chosen language's
	 * column, column 1 and column 2. Example: row LangCD<,>ja<,>en with language en gives codes
	 * [ja, en], indexOf 1, so langIndex 2 reads column 2 of later rows.
	 */
	public static void loadLanguages() {
		if (langCodes.isEmpty()) {
			String[] lines = readCsv("mmlang.csv");
			int langIndex = 0;
			for (String line : lines) {
				if (StringUtils.isBlank(line)) continue;
				String[] f = StringUtils.splitBy(line, "<,>");
				String key = f[0];
				if (StringUtils.isEqual(key, "LangCD")) {
					langCodes.addAll(Arrays.asList(f));
					langCodes.remove(0);  // Remove key
					langIndex = langCodes.indexOf(language) + 1;  // +1 如果 first 是 key
				}
				else if (StringUtils.isEqual(key, "LangName")) {
					langNames.addAll(Arrays.asList(f));
					langNames.remove(0);
				}
				// Rows read before the LangCD row, and every row when language is not among the
				// codes (indexOf -1 gives 0), store column 0, the key itself; a row with fewer
				// than three fields throws ArrayIndexOutOfBoundsException.
				localizedNames.put(key, f[langIndex]);
				romajiNames.put(key, f[1]);
				englishNames.put(key, f[2]);
			}
		}
	}

	/**
	 * Empties the lists loaded by loadAll; cities, language tables and timetables are left for
	 * clearCities, clearLanguages and resetTimetable.
	 */
	public static void clearAll() {
		currentLanguage = null;
		holidays.clear();
		configs.clear();
		langEntries.clear();
		stationNames.clear();
		fares.clear();
		stations.clear();
		lines.clear();
		ways.clear();
		links.clear();
		transferFrom.clear();
		transferTo.clear();
	}

	public static void clearLanguages() {
		langCodes.clear();
		langNames.clear();
		localizedNames.clear();
		romajiNames.clear();
		englishNames.clear();
	}

	public static void clearCities() {
		currentCity = null;
		cities.clear();
	}

	/**
	 * Clearing comes first because each loader skips a non-empty list, and the names and
	 * directories are stored before loading because the loaders read them. Timetables are reset
	 * here but not reloaded, so loadTimetables must follow.
	 */
	public static void initialize(String city, String lang, String dir, String secondaryDir) {
		resetTimetable();
		clearAll();
		clearLanguages();
		clearCities();
		cityName = city;
		language = lang;
		dataDir = dir;
		secondaryDataDir = secondaryDir;
		loadCities();
		loadLanguages();
		loadAll();
	}

	/**
	 * Trimming drops whitespace, including blank lines, at both ends of the file, so no empty
	 * first or last row reaches the parsers.
	 */
	public static String[] readCsv(String filename) {
		String path = FileUtils.joinPath(dataDir, filename);
		String content = AppContext.readText(path);
		content = content.trim();
		return StringUtils.splitLines(content);
	}

	public static String[] readSecondaryCsv(String filename) {
		String path = FileUtils.joinPath(secondaryDataDir, filename);
		String content = AppContext.readText(path);
		content = content.trim();
		return StringUtils.splitLines(content);
	}

	/**
	 * readTimes passes its row count as exCols, which goes to AppContext.parseGrid along with the
	 * fixed 2.
	 */
	public static int[][] readIntTable(String filename, int exCols) {
		String path = FileUtils.joinPath(secondaryDataDir, filename);
		return AppContext.parseGrid(path, exCols, 2);
	}

	/**
	 * Finds the first row of link to that departs at or after time[0], after adding the transfer
	 * time of transferFrom record from (-1 for none). time is a one-element array, so the caller
	 * sees time[0] advanced to the chosen departure. Returns null when the needed table has no
	 * rows for this link, or when time[0] lies more than 1440 minutes from
	 * ScheduleState.currentTime, checked both before and after the move.
	 */
	public static Span findNextDeparture(int from, int to, Date[] time) {
		CityInfo linkTo = getLink(to);
		if (from != -1) {
			IntRecord ti = getTransferFrom(from);
			// A transfer adds its transferTime only when transfers is nonzero.
			if (ti.transfers != 0) time[0] = DateUtil.addMinutes(time[0], ti.transferTime);
		}
		if (DateUtil.minutesBetween(time[0], ScheduleState.currentTime) > 1440) return null;
		int baseMinutes = DateUtil.minutesBetween(time[0], ScheduleState.baseTime);
		// Folds the offset from ScheduleState.baseTime into one day: 1530 gives 90, which the next
		// step lifts back to 1530, so minutes ends up in 120..1559.
		int minutes = baseMinutes % 1440;
		// times before 2:00 belong to the previous service day
		if (minutes < 120) minutes += 1440;
		// A link with all four timetable indices at -1 has no timetable: it departs at once and
		// arrives travelTime minutes later, and time[0] stays as it is.
		if (linkTo.weekdayFirst == -1 && linkTo.weekdayLast == -1 && linkTo.weekendFirst == -1 && linkTo.weekendLast == -1) return new Span(-1, to, minutes, minutes + linkTo.travelTime);
		// With only some indices set, a missing day type yields null; isActiveAt true selects the
		// weekend table, false the weekday table.
		if (!(linkTo.weekdayFirst != -1 && linkTo.weekdayLast != -1 && linkTo.weekendFirst != -1 && linkTo.weekendLast != -1)) {
			if (!ScheduleState.isActiveAt(time[0]) && linkTo.weekdayFirst == -1) return null;
			if (ScheduleState.isActiveAt(time[0]) && linkTo.weekendFirst == -1) return null;
		}
		Span spanB;
		// Weekday table: before the first departure take the first row; after the last, take the
		// next day's first row, from the weekend table if the day 1440 minutes on is active;
		// otherwise binary search for the row departing at or after minutes.
		if (!ScheduleState.isActiveAt(time[0])) {
			if (minutes < getWeekdayTime(linkTo.weekdayFirst).departure) {
				spanB = getWeekdayTime(linkTo.weekdayFirst);
				time[0] = DateUtil.addMinutes(time[0], spanB.departure - minutes);
			}
			else if (minutes > getWeekdayTime(linkTo.weekdayLast).departure) {
				if (ScheduleState.isActiveAt(DateUtil.addMinutes(time[0], 1440))) {
					if (linkTo.weekendFirst == -1) return null;
					spanB = getWeekendTime(linkTo.weekendFirst);
				}
				else {
					spanB = getWeekdayTime(linkTo.weekdayFirst);
				}
				// With minutes 1500 and a first departure of 330, time[0] advances 330 + 1440 -
				// 1500 = 270 minutes.
				time[0] = DateUtil.addMinutes(time[0], spanB.departure + 1440 - minutes);
			}
			else {
				spanB = searchTimeIndex(minutes, linkTo.weekdayFirst, linkTo.weekdayLast);
				time[0] = DateUtil.addMinutes(time[0], spanB.departure - minutes);
			}
			if (DateUtil.minutesBetween(time[0], ScheduleState.currentTime) > 1440) return null;
		}
		else {
			// Weekend table, mirroring the weekday branch; after the last departure, the next day
			// uses the weekday table unless that day is active, and yields null if the link has no
			// weekday rows.
			if (minutes < getWeekendTime(linkTo.weekendFirst).departure) {
				spanB = getWeekendTime(linkTo.weekendFirst);
				time[0] = DateUtil.addMinutes(time[0], spanB.departure - minutes);
			}
			else if (minutes > getWeekendTime(linkTo.weekendLast).departure) {
				if (ScheduleState.isActiveAt(DateUtil.addMinutes(time[0], 1440))) {
					spanB = getWeekendTime(linkTo.weekendFirst);
				}
				else {
					if (linkTo.weekdayFirst == -1) return null;
					spanB = getWeekdayTime(linkTo.weekdayFirst);
				}
				time[0] = DateUtil.addMinutes(time[0], spanB.departure + 1440 - minutes);
			}
			else {
				spanB = searchWeekendIndex(minutes, linkTo.weekendFirst, linkTo.weekendLast);
				time[0] = DateUtil.addMinutes(time[0], spanB.departure - minutes);
			}
			if (DateUtil.minutesBetween(time[0], ScheduleState.currentTime) > 1440) return null;
		}
		return spanB;
	}

	/**
	 * Works backwards, as findNextDeparture does forwards: subtracts the transfer time of
	 * transferTo record transfer (-1 for none), finds the last row of linkId arriving at or before
	 * time[0], and moves time[0] back to that arrival. It returns null under the same rules.
	 */
	public static Span findPreviousArrival(int transfer, int linkId, Date[] time) {
		CityInfo link = getLink(linkId);
		if (transfer != -1) {
			IntRecord ti = getTransferTo(transfer);
			if (ti.transfers != 0) time[0] = DateUtil.addMinutes(time[0], -ti.transferTime);
		}
		if (DateUtil.minutesBetween(ScheduleState.currentTime, time[0]) > 1440) return null;
		int minutes = DateUtil.minutesBetween(time[0], ScheduleState.baseTime) % 1440;
		// times before 2:00 belong to the previous service day
		if (minutes < 120) minutes += 1440;
		// With no timetable, the trip ends now and starts travelTime minutes earlier.
		if (link.weekdayFirst == -1 && link.weekdayLast == -1 && link.weekendFirst == -1 && link.weekendLast == -1) return new Span(-1, linkId, minutes - link.travelTime, minutes);
		if (link.weekdayFirst == -1 || link.weekdayLast == -1 || link.weekendFirst == -1 || link.weekendLast == -1) {
			if (!ScheduleState.isActiveAt(time[0]) && link.weekdayFirst == -1) return null;
			if (ScheduleState.isActiveAt(time[0]) && link.weekendFirst == -1) return null;
		}
		Span span;
		// Weekday table: at or after the last arrival take the last row; from the first arrival
		// on, binary search for the latest arrival not after minutes; before the first arrival,
		// take the previous day's last row, from the weekend table when the day 1440 minutes back
		// is active.
		if (!ScheduleState.isActiveAt(time[0])) {
			if (minutes >= getWeekdayTime(link.weekdayLast).arrival) {
				span = getWeekdayTime(link.weekdayLast);
				time[0] = DateUtil.addMinutes(time[0], span.arrival - minutes);
			}
			else if (minutes >= getWeekdayTime(link.weekdayFirst).arrival) {
				span = searchArrivalIndex(minutes, link.weekdayFirst, link.weekdayLast);
				time[0] = DateUtil.addMinutes(time[0], span.arrival - minutes);
			}
			else {
				if (!ScheduleState.isActiveAt(DateUtil.addMinutes(time[0], -1440))) {
					span = getWeekdayTime(link.weekdayLast);
				}
				else {
					if (link.weekendLast == -1) return null;
					span = getWeekendTime(link.weekendLast);
				}
				// With minutes 200 and a last arrival of 1450, time[0] moves by 1450 - 1440 - 200
				// = -190 minutes.
				time[0] = DateUtil.addMinutes(time[0], span.arrival - 1440 - minutes);
			}
			if (DateUtil.minutesBetween(ScheduleState.currentTime, time[0]) > 1440) return null;
		}
		else {
			// Weekend table, mirroring the weekday branch; before the first arrival, the previous
			// day uses the weekday table unless that day is active, and yields null if the link
			// has no weekday rows.
			if (minutes >= getWeekendTime(link.weekendLast).arrival) {
				span = getWeekendTime(link.weekendLast);
				time[0] = DateUtil.addMinutes(time[0], span.arrival - minutes);
			}
			else if (minutes >= getWeekendTime(link.weekendFirst).arrival) {
				span = searchWeekendTimeIndex(minutes, link.weekendFirst, link.weekendLast);
				time[0] = DateUtil.addMinutes(time[0], span.arrival - minutes);
			}
			else {
				if (!ScheduleState.isActiveAt(DateUtil.addMinutes(time[0], -1440))) {
					if (link.weekdayLast == -1) return null;
					span = getWeekdayTime(link.weekdayLast);
				}
				else {
					span = getWeekendTime(link.weekendLast);
				}
				time[0] = DateUtil.addMinutes(time[0], span.arrival - 1440 - minutes);
			}
			if (DateUtil.minutesBetween(ScheduleState.currentTime, time[0]) > 1440) return null;
		}
		return span;
	}

	/**
	 * Only the argument is upper-cased, so stored code values must already be upper case to
	 * match. Linear scan where the first match wins; a blank name returns null.
	 */
	public static SplitRecord findUnoStation(String name) {
		if (StringUtils.isBlank(name)) return null;
		String key = name.toUpperCase();
		for (SplitRecord r : stationNames) {
			if (StringUtils.isEqual(key, r.code)) return r;
		}
		return null;
	}

	/**
	 * Same matching rule as findUnoStation, applied to each station's label.
	 */
	public static TimedNameRecord findStation(String name) {
		if (StringUtils.isBlank(name)) return null;
		String key = name.toUpperCase();
		for (TimedNameRecord r : stations) {
			if (StringUtils.isEqual(key, r.label)) return r;
		}
		return null;
	}

	/**
	 * An index outside lines throws IndexOutOfBoundsException before the name is matched against
	 * the station codes.
	 */
	public static SplitRecord unoStationOfLine(int i) {
		return findUnoStation(getLine(i).name);
	}

	public static SplitRecord unoStationOfStation(int i) {
		return findUnoStation(getStation(i).label);
	}

	public static City findCity(String name) {
		for (City c : cities) {
			if (StringUtils.isEqual(name, c.name)) return c;
		}
		return null;
	}

	public static CodeRecord findLang(String code) {
		for (CodeRecord c : langEntries) {
			if (StringUtils.isEqual(code, c.code)) return c;
		}
		return null;
	}

	/**
	 * column holds a link id; a null pair or a column of -1 yields null.
	 */
	public static CityInfo linkOf(IntPair p) {
		if (p == null || p.column == -1) return null;
		return getLink(p.column);
	}

	/**
	 * Each pair holds -1 where transfersFrom puts a transfer record id, and the link id where it
	 * puts the connecting link id.
	 */
	public static List<IntPair> linksOfStation(int station) {
		List<IntPair> result = new ArrayList<>();
		for (CityInfo link : links) {
			if (link.fromStation == station) result.add(new IntPair(-1, link.id));
		}
		return result;
	}

	public static List<IntPair> linksToStation(int station) {
		List<IntPair> result = new ArrayList<>();
		for (CityInfo link : links) {
			if (link.toStation == station) result.add(new IntPair(-1, link.id));
		}
		return result;
	}

	/**
	 * The date is looked up verbatim among the holiday.csv lines, and a holiday reads the weekend
	 * tables. Returns the smallest earliest departure over links leaving station, skipping links
	 * with none, or -1 if no link qualifies.
	 */
	public static int findEarliestTime(int station, String date) {
		boolean isHoliday = holidays.contains(date);
		int result = -1;
		for (CityInfo link : links) {
			if (link.fromStation != station) continue;
			int t = earliestTimeForLink(link, isHoliday);
			if (t == -1) continue;
			if (result == -1 || result > t) result = t;
		}
		return result;
	}

	/**
	 * Takes the largest latest arrival over links arriving at station, with the same holiday rule.
	 */
	public static int findLatestTime(int station, String date) {
		boolean isHoliday = holidays.contains(date);
		int result = -1;
		for (CityInfo link : links) {
			if (link.toStation != station) continue;
			int t = latestTimeForLink(link, isHoliday);
			if (t == -1) continue;
			if (result == -1 || result < t) result = t;
		}
		return result;
	}

	/**
	 * Falls back to the romajiNames value only when the localized value is blank and the fallback
	 * is not; otherwise returns the localized value, which is null for an unknown key.
	 */
	public static String localizedName(String key) {
		String value = localizedNames.get(key);
		if (StringUtils.isBlank(value)) {
			String fallback = romajiNames.get(key);
			if (!StringUtils.isBlank(fallback)) return fallback;
		}
		return value;
	}

	public static String getEnglishName(String key) {
		return englishNames.get(key);
	}

	/**
	 * Walks the link's inclusive range of transferFrom records, and an unset end (-1) gives an
	 * empty list. A connection whose link ends at this link's starting station is skipped; for
	 * example, from a link leaving station 4, a record leading into station 4 is dropped.
	 */
	public static List<IntPair> transfersFrom(int linkId) {
		List<IntPair> result = new ArrayList<>();
		CityInfo link = getLink(linkId);
		if (link.transferFromFirst == -1 || link.transferFromLast == -1) return result;
		for (int i = link.transferFromFirst; i <= link.transferFromLast; i++) {
			IntRecord ti = getTransferFrom(i);
			CityInfo ln = getLink(ti.toLink);
			if (link.fromStation == ln.toStation) continue;
			result.add(new IntPair(ti.id, ln.id));
		}
		return result;
	}

	/**
	 * Walks the range of transferTo records and skips a feeding link that starts at this link's
	 * end station.
	 */
	public static List<IntPair> transfersTo(int linkId) {
		List<IntPair> result = new ArrayList<>();
		CityInfo link = getLink(linkId);
		if (link.transferToFirst == -1 || link.transferToLast == -1) return result;
		for (int i = link.transferToFirst; i <= link.transferToLast; i++) {
			IntRecord ti = getTransferTo(i);
			CityInfo ln = getLink(ti.fromLink);
			if (link.toStation == ln.fromStation) continue;
			result.add(new IntPair(ti.id, ln.id));
		}
		return result;
	}

	/**
	 * Loader ids equal list positions, so these getters map ids to records; an out-of-range index
	 * throws IndexOutOfBoundsException.
	 */
	public static TimedNameRecord getStation(int i) { return stations.get(i); }
	public static TransitLine getLine(int i) { return lines.get(i); }
	public static ListRecord getWay(int i) { return ways.get(i); }
	public static CityInfo getLink(int i) { return links.get(i); }

	public static IntRecord getTransferFrom(int i) { return transferFrom.get(i); }
	public static IntRecord getTransferTo(int i) { return transferTo.get(i); }

	public static Span getWeekdayTime(int i) { return weekdayTimes.get(i); }
	public static Span getWeekendTime(int i) { return weekendTimes.get(i); }

	/**
	 * currentLanguage is set last because findLang scans langEntries, which loadLangs fills.
	 */
	public static void loadAll() {
		loadHolidays();
		loadConfigs();
		loadLangs();
		loadUnoStations();
		loadFares();
		loadStations();
		loadLines();
		loadWays();
		loadLinks();
		loadTransferFrom();
		loadTransferTo();
		currentLanguage = findLang(language);
	}

	private static void loadHolidays() {
		if (holidays.isEmpty()) {
			String[] lines = readSecondaryCsv("holiday.csv");
			holidays.addAll(Arrays.asList(lines));
		}
	}

	private static void loadConfigs() {
		if (configs.isEmpty()) {
			String[] lines = readSecondaryCsv("config.csv");
			for (String line : lines) {
				configs.add(new Config(line));
			}
		}
	}

	private static void loadLangs() {
		if (langEntries.isEmpty()) {
			String[] lines = readSecondaryCsv("lang.csv");
			for (String line : lines) {
				langEntries.add(new CodeRecord(line));
			}
		}
	}

	private static void loadUnoStations() {
		if (stationNames.isEmpty()) {
			String[] lines = readSecondaryCsv("uno.csv");
			for (String line : lines) {
				stationNames.add(new SplitRecord(line));
			}
		}
	}

	private static void loadFares() {
		if (fares.isEmpty()) {
			String[] lines = readSecondaryCsv("fare.csv");
			for (String line : lines) {
				fares.add(new StationInfo(line));
			}
		}
	}

	/**
	 * The row index becomes the record id, so getStation(i) returns the record built from line i;
	 * unlike loadCities, blank lines are not skipped.
	 */
	private static void loadStations() {
		if (stations.isEmpty()) {
			String[] lines = readSecondaryCsv("station.csv");
			int n = lines.length;
			stations = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				stations.add(new TimedNameRecord(i, lines[i]));
			}
		}
	}

	/**
	 * The local array shadows the static field lines, so the field is written through
	 * TransitData.lines.
	 */
	private static void loadLines() {
		if (lines.isEmpty()) {
			String[] lines = readSecondaryCsv("line.csv");
			int n = lines.length;
			TransitData.lines = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				TransitData.lines.add(new TransitLine(i, lines[i]));
			}
		}
	}

	private static void loadWays() {
		if (ways.isEmpty()) {
			String[] lines = readSecondaryCsv("way.csv");
			int n = lines.length;
			ways = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				ways.add(new ListRecord(i, lines[i]));
			}
		}
	}

	private static void loadLinks() {
		if (links.isEmpty()) {
			String[] lines = readSecondaryCsv("link.csv");
			int n = lines.length;
			links = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				links.add(new CityInfo(i, lines[i]));
			}
		}
	}

	/**
	 * Record ids equal line positions; links address these records by index through their
	 * transferFrom ranges.
	 */
	private static void loadTransferFrom() {
		if (transferFrom.isEmpty()) {
			String[] lines = readSecondaryCsv("transferfrom.csv");
			int n = lines.length;
			transferFrom = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				transferFrom.add(new IntRecord(i, lines[i]));
			}
		}
	}

	private static void loadTransferTo() {
		if (transferTo.isEmpty()) {
			String[] lines = readSecondaryCsv("transferto.csv");
			int n = lines.length;
			transferTo = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				transferTo.add(new IntRecord(i, lines[i]));
			}
		}
	}

	/**
	 * The header must load first because its counts size the weekday and weekend reads.
	 */
	public static void loadTimetables() {
		loadTimetableHeader();
		loadWeekdayTimes();
		loadWeekendTimes();
	}

	/**
	 * Zeroing weekdayCount makes the next loadTimetableHeader read timetable.csv again.
	 */
	public static void resetTimetable() {
		weekdayCount = 0;
		weekendCount = 0;
		weekdayTimes.clear();
		weekendTimes.clear();
	}

	/**
	 * Only the first line is used: field 1 is the weekday row count and field 2 the weekend row
	 * count.
	 */
	private static void loadTimetableHeader() {
		if (weekdayCount != 0) return;
		String[] lines = readSecondaryCsv("timetable.csv");
		String[] parts = StringUtils.splitComma(lines[0]);
		weekdayCount = Integer.parseInt(parts[1]);
		weekendCount = Integer.parseInt(parts[2]);
	}

	private static void loadWeekdayTimes() {
		if (weekdayTimes.isEmpty()) {
			weekdayTimes = readTimes("weekday.csv", weekdayCount);
		}
	}

	/**
	 * When weekendCount is 0, the weekend list is the very same list object as the weekday list,
	 * so weekend lookups read weekday rows.
	 */
	private static void loadWeekendTimes() {
		if (weekendTimes.isEmpty()) {
			if (weekendCount == 0) {
				loadWeekdayTimes();
				weekendTimes = weekdayTimes;
			}
			else {
				weekendTimes = readTimes("weekend.csv", weekendCount);
			}
		}
	}

	/**
	 * Builds count Spans, with row j getting id j, so the table must hold at least count rows.
	 */
	private static List<Span> readTimes(String filename, int count) {
		List<Span> result = new ArrayList<>(count);
		int[][] t = readIntTable(filename, count);
		for (int j = 0; j < count; j++) {
			result.add(new Span(j, t[j]));
		}
		return result;
	}

	/**
	 * Earliest departure minute for a link on the chosen day type, or -1 when it has none.
	 */
	private static int earliestTimeForLink(CityInfo linkA, boolean isHoliday) {
		// links whose way has its own timetable; the others take their times from connecting links
		if (getWay(linkA.wayIndex).kind != 0) {
			Span spanA;
			if (isHoliday) {
				if (linkA.weekendFirst == -1) return -1;
				spanA = getWeekendTime(linkA.weekendFirst);
			}
			else {
				if (linkA.weekdayFirst == -1) return -1;
				spanA = getWeekdayTime(linkA.weekdayFirst);
			}
			return spanA.departure;
		}
		// A link without its own timetable must start early enough to catch a connecting link's
		// first departure, less the transfer time and this link's travel time; the minimum over
		// connections wins. Example: departure 360, transfer 5 and travel 12 give 343.
		List<IntPair> transfers = transfersFrom(linkA.id);
		int result = -1;
		for (int i = 0; i < transfers.size(); i++) {
			IntPair transfer = transfers.get(i);
			CityInfo linkB = getLink(transfer.column);
			IntRecord ti = getTransferFrom(transfer.row);
			Span spanB;
			if (isHoliday) {
				if (linkB.weekendFirst == -1) continue;
				spanB = getWeekendTime(linkB.weekendFirst);
			}
			else {
				if (linkB.weekdayFirst == -1) continue;
				spanB = getWeekdayTime(linkB.weekdayFirst);
			}
			int timeSpan = spanB.departure - ti.transferTime - linkA.travelTime;
			if (result == -1 || result > timeSpan) result = timeSpan;
		}
		return result;
	}

	/**
	 * Latest arrival minute for a link on the chosen day type, or -1 when it has none.
	 */
	private static int latestTimeForLink(CityInfo linkA, boolean isHoliday) {
		if (getWay(linkA.wayIndex).kind != 0) {
			Span spanA;
			if (isHoliday) {
				if (linkA.weekendLast == -1) return -1;
				spanA = getWeekendTime(linkA.weekendLast);
			}
			else {
				if (linkA.weekdayLast == -1) return -1;
				spanA = getWeekdayTime(linkA.weekdayLast);
			}
			return spanA.arrival;
		}
		// A link without its own timetable takes a feeding link's last arrival plus the transfer
		// time and its own travel time, maximized over connections. Example: arrival 1400,
		// transfer 5 and travel 12 give 1417.
		List<IntPair> transfers = transfersTo(linkA.id);
		int result = -1;
		for (int i = 0; i < transfers.size(); i++) {
			IntPair transfer = transfers.get(i);
			CityInfo linkB = getLink(transfer.column);
			IntRecord ti = getTransferTo(transfer.row);
			Span spanB;
			if (isHoliday) {
				if (linkB.weekendLast == -1) continue;
				spanB = getWeekendTime(linkB.weekendLast);
			}
			else {
				if (linkB.weekdayLast == -1) continue;
				spanB = getWeekdayTime(linkB.weekdayLast);
			}
			int timeSpan = spanB.arrival + ti.transferTime + linkA.travelTime;
			if (result == -1 || result < timeSpan) result = timeSpan;
		}
		return result;
	}

	/**
	 * Binary search over weekday rows startIndex..endIndex, sorted by departure with t inside
	 * their range; it returns the exact match or, once the ends are adjacent, the row at endIndex.
	 * Example: for departures 300, 320, 340, 360 at rows 10 to 13 and t 330, the start moves to 11
	 * and the end to 12, row 11 is not 330, so row 12 (340) is returned.
	 */
	private static Span searchTimeIndex(int t, int startIndex, int endIndex) {
		if (startIndex == endIndex) return getWeekdayTime(startIndex);
		int middleIndex = (startIndex + endIndex) / 2;
		Span t2Middle;
		while (true) {
			t2Middle = getWeekdayTime(middleIndex);
			if (t > t2Middle.departure) {
				startIndex = middleIndex;
			}
			else if (t < t2Middle.departure) {
				endIndex = middleIndex;
			}
			else {
				break;
			}
			middleIndex = (startIndex + endIndex) / 2;
			if (endIndex - startIndex <= 1) break;
		}
		t2Middle = getWeekdayTime(middleIndex);
		if (t == t2Middle.departure) return t2Middle;
		return getWeekdayTime(endIndex);
	}

	/**
	 * The same departure search over weekend rows.
	 */
	private static Span searchWeekendIndex(int t, int startIndex, int endIndex) {
		if (startIndex == endIndex) return getWeekendTime(startIndex);
		int middleIndex = (startIndex + endIndex) / 2;
		Span t2Middle;
		while (true) {
			t2Middle = getWeekendTime(middleIndex);
			if (t > t2Middle.departure) {
				startIndex = middleIndex;
			}
			else if (t < t2Middle.departure) {
				endIndex = middleIndex;
			}
			else {
				break;
			}
			middleIndex = (startIndex + endIndex) / 2;
			if (endIndex - startIndex <= 1) break;
		}
		t2Middle = getWeekendTime(middleIndex);
		if (t == t2Middle.departure) return t2Middle;
		return getWeekendTime(endIndex);
	}

	/**
	 * Narrows the same way on arrival, but with no exact match it returns startIndex, the latest
	 * earlier arrival: for arrivals 300, 320, 340, 360 at rows 10 to 13 and t 330 it returns row
	 * 11 (320).
	 */
	private static Span searchArrivalIndex(int t, int startIndex, int endIndex) {
		if (startIndex == endIndex) return getWeekdayTime(startIndex);
		int middleIndex = (startIndex + endIndex) / 2;
		Span t2Middle;
		while (true) {
			t2Middle = getWeekdayTime(middleIndex);
			if (t > t2Middle.arrival) {
				startIndex = middleIndex;
			}
			else if (t < t2Middle.arrival) {
				endIndex = middleIndex;
			}
			else {
				break;
			}
			middleIndex = (startIndex + endIndex) / 2;
			if (endIndex - startIndex <= 1) break;
		}
		t2Middle = getWeekdayTime(middleIndex);
		if (t == t2Middle.arrival) return t2Middle;
		return getWeekdayTime(startIndex);
	}

	/**
	 * The arrival search of searchArrivalIndex over weekend rows.
	 */
	private static Span searchWeekendTimeIndex(int t, int startIndex, int endIndex) {
		if (startIndex == endIndex) return getWeekendTime(startIndex);
		int middleIndex = (startIndex + endIndex) / 2;
		Span t2Middle;
		while (true) {
			t2Middle = getWeekendTime(middleIndex);
			if (t > t2Middle.arrival) {
				startIndex = middleIndex;
			}
			else if (t < t2Middle.arrival) {
				endIndex = middleIndex;
			}
			else {
				break;
			}
			middleIndex = (startIndex + endIndex) / 2;
			if (endIndex - startIndex <= 1) break;
		}
		t2Middle = getWeekendTime(middleIndex);
		if (t == t2Middle.arrival) return t2Middle;
		return getWeekendTime(startIndex);
	}
}
