/*
 * Parses five comma-separated integers (from link, to link, transfer time, cost, transfers) into
 * fields, with an id given by the caller; a missing or non-integer field throws.
 */
package com.jalvovia.itinerary;

public class IntRecord {

    public int id;
    public int fromLink;
    public int toLink;
    public int transferTime;
    public int cost;
    public int transfers;

    public IntRecord(int _id, String line) {
        String[] fields = line.split(",", -1);
        id = _id;
        fromLink = Integer.parseInt(fields[0]);
        toLink = Integer.parseInt(fields[1]);
        transferTime = Integer.parseInt(fields[2]);
        cost = Integer.parseInt(fields[3]);
        transfers = Integer.parseInt(fields[4]);
    }
}
