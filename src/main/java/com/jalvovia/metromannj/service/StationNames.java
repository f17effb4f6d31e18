/*
 * Resolves display names for stations, lines and routes. Each public entry point finds a
 * SplitRecord through TransitData.findUnoStation and picks one of eleven per-language name fields.
 * The three pickers share one switch and differ only in which code drives it: the current
 * language's nameLang, its altNameLang, or the current city's tableLang. A null record yields ""
 * in each picker path.
 */
package com.jalvovia.metromannj.service;

import app.util.StringUtils;

import com.jalvovia.itinerary.SplitRecord;
import com.jalvovia.itinerary.TransitData;

public class StationNames {

    public static String getStationNameById(int stationId) {
        // Looks the id up with TransitData.getLine and uses that record's name as the name code.
        return getNameByCode(TransitData.getLine(stationId).name);
    }

    public static String getNameByInfo(SplitRecord station) {
        return getNameByInfoLang(station);
    }

    public static String getNameByCode(String nameCode) {
        return getNameByInfo(TransitData.findUnoStation(nameCode));
    }

    private static String pickNameByLang(String en, String cn, String tw, String ja, String ko, String ru, String fr, String es, String de, String pt, String it) {
        return pickNameByLangTable(TransitData.currentLanguage.nameLang, en, cn, tw, ja, ko, ru, fr, es, de, pt, it);
    }

    /**
     * An unlisted code falls back to English. A null lang would throw NullPointerException,
     * because Java's switch on a String does so.
     */
    private static String pickNameByLangTable(String lang, String en, String cn, String tw, String ja, String ko, String ru, String fr, String es, String de, String pt, String it) {
        switch (lang) {
            case "en": return en;
            case "cn": return cn;
            case "tw": return tw;
            case "ja": return ja;
            case "ko": return ko;
            case "ru": return ru;
            case "fr": return fr;
            case "es": return es;
            case "de": return de;
            case "pt": return pt;
            case "it": return it;
        }
        return en;
    }

    public static String getRouteNameById(int routeId) {
        return getNameByCode(TransitData.getWay(routeId).label);
    }

    public static String getAltNameByCode(String nameCode) {
        return getAltNameByInfo(TransitData.findUnoStation(nameCode));
    }

    private static String pickAltNameByConfig(String en, String cn, String tw, String ja, String ko, String ru, String fr, String es, String de, String pt, String it) {
        // A blank altNameLang means there is no alternate name, so "" is returned rather than any
        // field.
        if (StringUtils.isBlank(TransitData.currentLanguage.altNameLang)) {
            return "";
        }
        return pickNameByLangTable(TransitData.currentLanguage.altNameLang, en, cn, tw, ja, ko, ru, fr, es, de, pt, it);
    }

    public static String getAltNameByInfo(SplitRecord station) {
        return getAltNameByInfoLang(station);
    }

    public static String getDirectionNameById(int stationId) {
        return getNameByCode(TransitData.getStation(stationId).label);
    }

    public static String getAltNameById(int stationId) {
        return getAltNameByCode(TransitData.getStation(stationId).label);
    }

    /**
     * Builds the pipe-joined text that AppState sorts and searches: name|alt|table|English. Unlike
     * the helpers, it reads uno.nameEn directly, so a code that resolves to null throws here.
     */
    public static String getFormattedNames(String nameCode) {
        SplitRecord uno = TransitData.findUnoStation(nameCode);
        String text = String.format("%s|%s|%s|%s",
                getNameByInfoLang(uno),
                getAltNameByInfoLang(uno),
                getTableNameByInfo(uno),
                uno.nameEn);
        // Checks AppSettings.language, not TransitData.currentLanguage; only "cn" appends
        // searchKey and indexKey.
        if ("cn".equals(AppSettings.language)) {
            text = String.format("%s|%s|%s", text, uno.searchKey, uno.indexKey);
        }
        return text;
    }

    private static String pickNameByTable(String en, String cn, String tw, String ja, String ko, String ru, String fr, String es, String de, String pt, String it) {
        return pickNameByLangTable(TransitData.currentCity.tableLang, en, cn, tw, ja, ko, ru, fr, es, de, pt, it);
    }

    private static String getAltNameByInfoLang(SplitRecord station) {
        if (station == null) return "";

        return pickAltNameByConfig(
                station.nameEn,
                station.nameCn,
                station.nameTw,
                station.nameJa,
                station.nameKo,
                station.nameRu,
                station.nameFr,
                station.nameEs,
                station.nameDe,
                station.namePt,
                station.nameIt);
    }

    private static String getTableNameByInfo(SplitRecord station) {
        if (station == null) return "";

        return pickNameByTable(
                station.nameEn,
                station.nameCn,
                station.nameTw,
                station.nameJa,
                station.nameKo,
                station.nameRu,
                station.nameFr,
                station.nameEs,
                station.nameDe,
                station.namePt,
                station.nameIt);
    }

    private static String getNameByInfoLang(SplitRecord station) {
        if (station == null) return "";

        return pickNameByLang(
                station.nameEn,
                station.nameCn,
                station.nameTw,
                station.nameJa,
                station.nameKo,
                station.nameRu,
                station.nameFr,
                station.nameEs,
                station.nameDe,
                station.namePt,
                station.nameIt);
    }
}
