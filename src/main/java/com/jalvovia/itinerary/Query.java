/*
 * Pairs TravelStats with a StopList, each copied through its copy constructor; the empty form
 * leaves both null.
 */
package com.jalvovia.itinerary;

public class Query {
    public StopList stops = null;
    public TravelStats stats = null;

    public Query() {
        this.stats = null;
        this.stops = null;
    }

    public Query(TravelStats inputStats, StopList stopList) {
        this.stats = new TravelStats(inputStats);
        this.stops = new StopList(stopList);
    }
}
