/*
 * A leg held as display strings. The planners fill it, RouteFormatter.loadRoutes sets lineColor
 * afterwards, and getRouteStations reads stationCodes as the stops between startStation and
 * endStation.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a route: a ride on one way between two stations. stationCodes and stationTimes list
 * the stops passed on the way; stopCount is how many of them the route screen shows.
 */
public class LegRecord {
    public String startStation, endStation;
    public String departureTime, arrivalTime;
    public String stopCount;
    public String lineName, wayName, lineColor;
    public String fare, transfers, minutes;
    public List<String> stationCodes = new ArrayList<>();
    public List<String> stationTimes = new ArrayList<>();
}
