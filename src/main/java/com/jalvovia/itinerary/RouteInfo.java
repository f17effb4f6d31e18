/*
 * A route as display strings plus its legs in order. RouteFormatter cuts departureTime and
 * arrivalTime at fixed character offsets, so their format must hold.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

/**
 * One planned route as the planners hand it to the screens. Times are "yyyyMMddHHmm", durations
 * and counts are decimal strings.
 */
public class RouteInfo {
    public String departureTime, arrivalTime;
    public String totalTime, rideTime, waitTime;
    public String cost, fare, transfers, number;
    public List<LegRecord> legs = new ArrayList<>();
}
