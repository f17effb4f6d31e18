package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class StopList {
   /**
    * -1 means no link. TravelStats.advance(-1) returns false, so a Trip built from such a list
    * gets no visits.
    */
   public int firstLink = -1;
    public List<Integer> stopIndices = new ArrayList<>();

    public StopList() {
    }

    public StopList(StopList inputStopList) {
        this.firstLink = inputStopList.firstLink;
        this.stopIndices.addAll(inputStopList.stopIndices);
    }

    public void addStop(int stopId) {
        this.stopIndices.add(stopId);
    }

    public int getStop(int index) {
        return this.stopIndices.get(index);
    }
}
