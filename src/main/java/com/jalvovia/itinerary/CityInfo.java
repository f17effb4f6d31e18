/*
 * Parses one link row into public integer fields. The id is passed in by the caller because the
 * row itself does not carry it.
 */
package com.jalvovia.itinerary;

/**
 * A link: one ride between two neighbouring stations on one way, one row of link.csv whose row
 * index is its id. The row is "fromStation,toStation,wayIndex,travelTime,cost,weekdayFirst,
 * weekdayLast,weekendFirst,weekendLast,transferFromFirst,transferFromLast,transferToFirst,
 * transferToLast"; -1 marks an absent range.
 */
public class CityInfo {
    public int id;
    public int fromStation, toStation;
    public int wayIndex;
    public int travelTime;
    public int cost;
    public int weekdayFirst, weekdayLast, weekendFirst, weekendLast;
    public int transferFromFirst, transferFromLast;
    public int transferToFirst, transferToLast;

    public CityInfo(int id, String line) {
        // Keeping trailing empties holds the field count at thirteen, but Integer.parseInt still
        // throws NumberFormatException on an empty field, so an absent range has to be written as
        // -1, not left blank.
        String[] f = line.split(",", -1);
        // The id is the row's position in link.csv, so reordering the file changes every link's
        // id.
        this.id = id;
        fromStation = Integer.parseInt(f[0]);
        toStation = Integer.parseInt(f[1]);
        wayIndex = Integer.parseInt(f[2]);
        travelTime = Integer.parseInt(f[3]);
        cost = Integer.parseInt(f[4]);
        weekdayFirst = Integer.parseInt(f[5]);
        weekdayLast = Integer.parseInt(f[6]);
        weekendFirst = Integer.parseInt(f[7]);
        weekendLast = Integer.parseInt(f[8]);
        transferFromFirst = Integer.parseInt(f[9]);
        transferFromLast = Integer.parseInt(f[10]);
        transferToFirst = Integer.parseInt(f[11]);
        transferToLast = Integer.parseInt(f[12]);
    }
}
