/*
 * Records one leg of a route: a journey index, from and to stops, a station, and a Trip built from
 * a visit list and stats.
 */
package com.jalvovia.itinerary;

import java.util.List;

public class Segment {
	public int journeyIndex;
    public int fromStop;
    public int toStop;
    public int station;
    public Trip trip;

    /**
     * -1 marks unset stops and indices, and trip stays null.
     */
    public Segment() {
        this.journeyIndex = -1;
        this.fromStop = -1;
        this.toStop = -1;
        this.station = -1;
        this.trip = null;
    }

    /**
     * The Trip constructor builds a new visit list and a new TravelStats, so later edits to list
     * or stats do not change this segment.
     */
    public Segment(int journeyIndex, int fromStop, int toStop, int station, List<IntPair2> list, TravelStats stats) {
        this.journeyIndex = journeyIndex;
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.station = station;
        this.trip = new Trip(list, stats);
    }
}
