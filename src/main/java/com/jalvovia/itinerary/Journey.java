/*
 * Bundles a copied StopList with a Trip; the StopList form builds that Trip by walking the given
 * stops.
 */
package com.jalvovia.itinerary;

public class Journey {
	public StopList stops;
	public Trip trip;
	
    public Journey(Journey inputJourney) {
        this.stops = new StopList(inputJourney.stops);
        this.trip = new Trip(inputJourney.trip);
    }

    public Journey(StopList stopList) {
        this.stops = new StopList(stopList);
        this.trip = new Trip(stopList);
    }
}
