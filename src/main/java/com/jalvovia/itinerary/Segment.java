package com.jalvovia.itinerary;

import java.util.List;

public class Segment {
	public int originStop;
    public int destStop;
    public int departureIndex;
    public int arrivalIndex;
    public Trip trips;

    /**
     * -1 marks unset stops and indices, and trips stays null.
     */
    public Segment() {
        this.originStop = -1;
        this.destStop = -1;
        this.departureIndex = -1;
        this.arrivalIndex = -1;
        this.trips = null;
    }

    /**
     * list is copied into a new Trip, so later changes to the caller's list do not reach this
     * segment.
     */
    public Segment(int start, int end, int departure, int arrival, List<IntPair2> list, TravelStats stats) {
        this.originStop = start;
        this.destStop = end;
        this.departureIndex = departure;
        this.arrivalIndex = arrival;
        this.trips = new Trip(list, stats);
    }
}
