/*
 * Builds the ordered list of way and station visits for a stop path while accumulating its
 * TravelStats, or copies a trip from another Trip or from a visit list and stats. The StopList
 * constructor starts the stats at the path's first link. It then turns each stop index into a
 * transfer record, follows it to the next link and extends the stats, adding a visit after each
 * successful step. Which side of the transfer record is read depends on ScheduleState.valid, and
 * mode 1 keeps one visit per link.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class Trip {
    public TravelStats stats;
    public List<IntPair2> visits;

    /**
     * If advance or any extend fails, visits are cleared but stats keep the partial totals. When
     * valid is true, the from-side fields (toLink, fromStation) are used; otherwise the to-side
     * fields (fromLink, toStation).
     */
    public Trip(StopList stopPath) {
        this.stats = new TravelStats();
        this.visits = new ArrayList<>();
        // startLink is read before advance checks the path. Its wayIndex seeds currentWay, which
        // only the two branches outside mode 1 read.
        CityInfo startLink = TransitData.getLink(stopPath.firstLink);
        if (!this.stats.advance(stopPath.firstLink)) {
            return;
        }
        int currentWay = startLink.wayIndex;
        if (ScheduleState.valid) {
            if (ScheduleState.mode == 1) {
                // In mode 1 each link adds a visit even on the same way, so a path with 3 stop
                // indices gives 4 visits: the start plus one per stop.
                this.addVisit(startLink.wayIndex, startLink.fromStation);

                for (Integer stopIndex : stopPath.stopIndices) {
                    IntRecord transferFrom = TransitData.getTransferFrom(stopIndex);
                    CityInfo nextLink = TransitData.getLink(transferFrom.toLink);
                    // extend receives the transfer's id and the next link's id. The link is the
                    // one named by the transfer record's toLink.
                    if (!this.stats.extend(transferFrom.id, nextLink.id)) {
                        this.visits.clear();
                        return;
                    }

                    this.addVisit(nextLink.wayIndex, nextLink.fromStation);
                }
            } else {
                this.addVisit(startLink.wayIndex, startLink.fromStation);

                // Consecutive stops on the same way are merged into one visit.
                for (Integer stopIndex : stopPath.stopIndices) {
                    IntRecord transferFrom = TransitData.getTransferFrom(stopIndex);
                    CityInfo nextLink = TransitData.getLink(transferFrom.toLink);
                    if (!this.stats.extend(transferFrom.id, nextLink.id)) {
                        this.visits.clear();
                        return;
                    }

                    if (currentWay != nextLink.wayIndex) {
                        this.addVisit(nextLink.wayIndex, nextLink.fromStation);
                        currentWay = nextLink.wayIndex;
                    }
                }
            }
        } else if (ScheduleState.mode == 1) {
            this.addVisit(startLink.wayIndex, startLink.toStation);

            // The backward side reads transfers with getTransferTo and takes the next link from
            // the record's fromLink, recording its toStation.
            for (Integer transferIndex : stopPath.stopIndices) {
                IntRecord transferTo = TransitData.getTransferTo(transferIndex);
                CityInfo nextLink = TransitData.getLink(transferTo.fromLink);
                if (!this.stats.extend(transferTo.id, nextLink.id)) {
                    this.visits.clear();
                    return;
                }

                this.addVisit(nextLink.wayIndex, nextLink.toStation);
            }
        } else {
            this.addVisit(startLink.wayIndex, startLink.toStation);

            for (Integer transferIndex : stopPath.stopIndices) {
                IntRecord transferTo = TransitData.getTransferTo(transferIndex);
                CityInfo nextLink = TransitData.getLink(transferTo.fromLink);
                if (!this.stats.extend(transferTo.id, nextLink.id)) {
                    this.visits.clear();
                    return;
                }

                if (currentWay != nextLink.wayIndex) {
                    this.addVisit(nextLink.wayIndex, nextLink.toStation);
                    currentWay = nextLink.wayIndex;
                }
            }
        }
    }

    /**
     * Each visit is rebuilt with new IntPair2, and the stats go through the TravelStats copy
     * constructor, so the two trips hold separate lists.
     */
    public Trip(Trip other) {
        this.visits = new ArrayList<>(other.visits.size());

        for (IntPair2 item : other.visits) {
            this.visits.add(new IntPair2(item));
        }

        this.stats = new TravelStats(other.stats);
    }

    /**
     * Same copying as the Trip copy constructor, starting from a bare visit list and stats.
     */
    public Trip(List<IntPair2> visitList, TravelStats routeStats) {
        this.visits = new ArrayList<>(visitList.size());

        for (IntPair2 visit : visitList) {
            this.visits.add(new IntPair2(visit));
        }

        this.stats = new TravelStats(routeStats);
    }

    /**
     * Callers here pass a link's wayIndex as lineId.
     */
    public void addVisit(int lineId, int stopId) {
        IntPair2 newVisit = new IntPair2(lineId, stopId);
        this.visits.add(newVisit);
    }
}
