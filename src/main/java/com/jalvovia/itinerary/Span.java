/*
 * A timetable entry built in one of two ways: from the first two cells of a table row, with link
 * left at -1, or with all four values given directly.
 */
package com.jalvovia.itinerary;

/**
 * A timetable row: departure and arrival in minutes from midnight of the service day (past 1440
 * after midnight). link is the link it rides, -1 when read from a table.
 */
public class Span {
    public int id;
    public int link = -1;
    public int departure;
    public int arrival;

    public Span(int id, int[] row) {
        this.id = id;
        departure = row[0];
        arrival = row[1];
    }

    public Span(int id, int link, int departure, int arrival) {
        this.id = id;
        this.link = link;
        this.departure = departure;
        this.arrival = arrival;
    }
}
