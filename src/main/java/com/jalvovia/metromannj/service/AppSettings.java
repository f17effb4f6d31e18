/*
 * Keeps app settings in static fields and mirrors them to the default SharedPreferences. There are
 * three groups: launch count, city and language; a bounded list of searched station codes; and the
 * last search's stations, time, type and option. Each load method reads its keys with defaults and
 * writes them straight back synchronously, so the stored values always exist afterwards.
 * applySearchToDb and readSearchFromDb copy the search group into and out of AppState. The class
 * also offers language tests and city-name lookups through TransitData.
 */
package com.jalvovia.metromannj.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppContext;
import app.util.AppIntents;
import app.util.StringUtils;

import com.jalvovia.itinerary.City;
import com.jalvovia.itinerary.TimedNameRecord;
import com.jalvovia.itinerary.TransitData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppSettings {

    public static int launchCount;
    public static String city;
    public static String language;
    /**
     * Assigned only inside load, and only when no city was stored; otherwise it keeps Java's
     * default false.
     */
    public static boolean isChinaRegion;

    private static String searchDeparture;
    private static String searchArrival;
    private static long searchTime;
    private static int searchType;
    private static int searchOption;
    /**
     * Ordered oldest first and newest last; addHistory keeps it to at most 50 upper-case codes.
     */
    private static List<String> searchHistory = new ArrayList<>();

    public static final String[] cityCodes = {
            "bj",
            "sh",
            "gz",
            "sz",
            "hk",
            "tb",
            "gx",
            "nj",
            "tj",
            "cq",
            "cd",
            "wh",
            "hz",
            "xa",
            "su",
            "sy",
            "cc",
            "hb",
            "cs",
            "nb",
            "wx",
            "zz",
            "dl",
            "km",
            "nc",
            "qd",
            "dg",
            "nn",
            "fz",
            "hf",
            "sj",
            "xm",
            "gy",
    };

    public static void load() {
        SharedPreferences prefs = getPrefs();
        launchCount = prefs.getInt("KEY_USE_201804", 0);
        city = prefs.getString("KEY_CITY_201804", "");
        language = prefs.getString("KEY_LANG_201804", "");
        // The increment happens after reading, so the saved count includes this launch; a first
        // launch stores 1.
        launchCount++;

        // An empty stored city means none was chosen. The default is "sh" when isNjInChina is
        // true, otherwise "nj".
        if (StringUtils.isEqual(city, "")) {
            isChinaRegion = isNjInChina();
            city = isNjInChina() ? "sh" : "nj";
        }

        if (StringUtils.isEqual(language, "")) {
            language = AppIntents.getLocaleCode();
        }

        // Writes synchronously so the new count and any defaults are stored before load returns.
        saveSettings(true);
    }

    /**
     * commit writes before returning; apply queues the write in the background and returns at
     * once.
     */
    private static void commitEditor(SharedPreferences.Editor editor, boolean synchronous) {
        if (synchronous) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Moves the code to the end as the most recent entry; blank codes are ignored. Upper-casing
     * makes case variants collapse into one entry. For example, [A, B, C] with "b" added becomes
     * [A, C, B].
     */
    public static void addHistory(String nameCode) {
        if (StringUtils.isBlank(nameCode)) {
            return;
        }

        nameCode = nameCode.toUpperCase();
        if (searchHistory.contains(nameCode)) {
            searchHistory.remove(nameCode);
        }
        searchHistory.add(nameCode);

        // Drops from the front, the oldest end, until at most 50 entries remain.
        while (searchHistory.size() > 50) {
            searchHistory.remove(0);
        }
        saveHistory(true);
    }

    public static void saveSettings(boolean synchronous) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putInt("KEY_USE_201804", launchCount);
        editor.putString("KEY_CITY_201804", city);
        editor.putString("KEY_LANG_201804", language);
        commitEditor(editor, synchronous);
    }

    public static String getLocalizedCityName(String cityCode) {
        return TransitData.localizedName(buildAppKey(cityCode));
    }

    public static void loadHistory() {
        SharedPreferences prefs = getPrefs();
        // The whole history is stored as one comma-joined string, so a code can only round-trip if
        // it contains no comma.
        String historyLine = prefs.getString("KEY_HISTORY_STATION_201803", "");
        searchHistory.clear();
        searchHistory.addAll(Arrays.asList(StringUtils.splitComma(historyLine)));
        saveHistory(true);
    }

    public static void saveHistory(boolean synchronous) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putString("KEY_HISTORY_STATION_201803", StringUtils.joinWithComma(searchHistory));
        commitEditor(editor, synchronous);
    }

    /**
     * Walks the history newest first and keeps only codes that start with the upper-cased current
     * city code (for example "NJ") and that TransitData can resolve. It stops at 10 matches.
     */
    public static List<TimedNameRecord> getHistorySuggestions() {
        List<TimedNameRecord> suggestions = new ArrayList<>();
        String prefix = city.toUpperCase();
        for (int i=searchHistory.size()-1; i>=0; i--) {
            String code = searchHistory.get(i);
            if (code.startsWith(prefix)) {
                TimedNameRecord station = TransitData.findStation(code);
                if (station != null) {
                    suggestions.add(station);
                    if (suggestions.size() >= 10) return suggestions;
                }
            }
        }
        return suggestions;
    }

    /**
     * Returns langNames at the index where lang appears in langCodes, so the two lists must be
     * parallel; returns "" when lang is not found.
     */
    public static String lookupCityCode(String lang) {
        for (int i=0; i<TransitData.langCodes.size(); i++) {
            if (StringUtils.isEqual(lang, TransitData.langCodes.get(i))) {
                return TransitData.langNames.get(i);
            }
        }
        return "";
    }

    public static void saveSearch(boolean synchronous) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putString("KEY_SEARCH_DEP_201804", searchDeparture);
        editor.putString("KEY_SEARCH_ARR_201804", searchArrival);
        editor.putLong("KEY_SEARCH_TIME_201804", searchTime);
        editor.putInt("KEY_SEARCH_TYPE_201804", searchType);
        editor.putInt("KEY_SEARCH_OPTION_201804", searchOption);
        commitEditor(editor, synchronous);
    }

    public static String getCityCodeForLang() {
        return lookupCityCode(language);
    }

    /**
     * For example, "sh" becomes "AppSH", the key used for both localized and English city names.
     */
    private static String buildAppKey(String cityCode) {
        return String.format("App%s", cityCode.toUpperCase());
    }

    public static void loadSearch() {
        SharedPreferences prefs = getPrefs();
        searchDeparture = prefs.getString("KEY_SEARCH_DEP_201804", "");
        searchArrival = prefs.getString("KEY_SEARCH_ARR_201804", "");
        searchTime = prefs.getLong("KEY_SEARCH_TIME_201804", 0);
        // These defaults (type 4, option 0, time 0) match what resetSearch writes.
        searchType = prefs.getInt("KEY_SEARCH_TYPE_201804", 4);
        searchOption = prefs.getInt("KEY_SEARCH_OPTION_201804", 0);
        saveSearch(true);
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext());
    }

    public static void resetSearch() {
        searchDeparture = "";
        searchArrival = "";
        searchTime = 0;
        searchType = 4;
        searchOption = 0;
        saveSearch(true);
    }

    /**
     * A stored time of 0 means no time was chosen, and it becomes a null departTime. Stations are
     * resolved from their codes through findUnoStation.
     */
    public static void applySearchToDb() {
        AppState.fromStation = TransitData.findUnoStation(searchDeparture);
        AppState.toStation = TransitData.findUnoStation(searchArrival);
        AppState.departTime = (searchTime == 0? null : new Date(searchTime));
        AppState.searchType = searchType;
        AppState.searchOption = searchOption;
    }

    /**
     * Requires AppState.fromStation and toStation to be non-null, because their codes are read
     * directly; a null departTime is stored as 0.
     */
    public static void readSearchFromDb() {
        searchDeparture = AppState.fromStation.code;
        searchArrival = AppState.toStation.code;
        searchTime = AppState.departTime == null ? 0 : AppState.departTime.getTime();
        searchType = AppState.searchType;
        searchOption = AppState.searchOption;
        saveSearch(true);
    }

    public static boolean isNjInChina() {
        return StringUtils.isEqual("nj", "cn");
    }

    public static boolean isNjInShanghai() {
        return StringUtils.isEqual("nj", "sh");
    }

    public static boolean isChineseLang() {
        return StringUtils.isEqual("cn", language);
    }

    public static boolean isTaiwaneseLang() {
        return StringUtils.isEqual("tw", language);
    }

    public static boolean isJapaneseLang() {
        return StringUtils.isEqual("ja", language);
    }

    /**
     * True for either "cn" or "tw".
     */
    public static boolean isChineseScript() {
        return isChineseLang() || isTaiwaneseLang();
    }

    private static SharedPreferences.Editor getPrefsEditor() {
        return getPrefs().edit();
    }

    /**
     * Always looks up the city coded "nj", whatever the city field holds.
     */
    public static City getCity() {
        return TransitData.findCity("nj");
    }

    public static String getCityName() {
        return getLocalizedCityName(city);
    }

    public static String getCityAppName() {
        return TransitData.getEnglishName(buildAppKey(city));
    }
}
