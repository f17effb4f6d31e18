/*
 * Parses one city line into public fields that other code reads directly; the two coordinates are
 * parsed as doubles and the other three columns stay text.
 */
package com.jalvovia.itinerary;

/**
 * One row of mmcity.csv: "name,code,tableLang,latitude,longitude". code is the currency prefix shown
 * before fares.
 */
public class City {
    public String name;
    public String code;
    public String tableLang;
    public double latitude;
    public double longitude;

    public City(String line) {
        // The limit -1 keeps trailing empty fields, so index 4 exists whenever the line has four
        // commas; fewer fields throw ArrayIndexOutOfBoundsException.
        String[] f = line.split(",", -1);
        name = f[0];
        code = f[1];
        tableLang = f[2];
        latitude = Double.parseDouble(f[3]);
        longitude = Double.parseDouble(f[4]);
    }
}
