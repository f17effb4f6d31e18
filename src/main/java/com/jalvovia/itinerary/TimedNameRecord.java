/*
 * Parses "label,start,end" into a record with an id given by the caller; indexOfName matches on
 * label, and a non-integer start or end throws.
 */
package com.jalvovia.itinerary;

public class TimedNameRecord {

    public int id;
    public String label;
    public int startValue;
    public int endValue;

    public TimedNameRecord(int _id, String line) {
        String[] fields = line.split(",", -1);
        id = _id;
        label = fields[0];
        startValue = Integer.parseInt(fields[1]);
        endValue = Integer.parseInt(fields[2]);
    }
}
