/*
 * Accumulates travel time, wait time, cost and a transfer count for a route, along with departure
 * and arrival Dates. Two static settings choose the behaviour. ScheduleState.mode == 1 selects
 * timetable searches through TransitData's next-departure and previous-arrival lookups; other
 * modes use fixed link and way figures. ScheduleState.valid selects the Forward-named helpers,
 * where arrival moves, over the Backward-named ones, where departure moves. advance starts a route
 * at one link, extend adds a link reached through a transfer, retract undoes an extension, and add
 * and subtract merge whole stats objects.
 */
package com.jalvovia.itinerary;

import java.util.Date;

// Durations are kept in minutes; 60000 converts them to milliseconds.
public class TravelStats {
	public int travelTime = 0;
    public int waitTime = 0;
    public int cost = 0;
    public int transfers = 0;
    public Date departure;
    public Date arrival;

    /**
     * Both Dates start as ScheduleState.currentTime, read when the object is built.
     */
    public TravelStats() {
        this.travelTime = 0;
        this.waitTime = 0;
        this.cost = 0;
        this.transfers = 0;
        this.departure = ScheduleState.currentTime;
        this.arrival = ScheduleState.currentTime;
    }

    /**
     * A null original leaves zero counters and null Dates. Dates are shared with original, and the
     * methods here only ever replace them with new Date objects.
     */
    public TravelStats(TravelStats original) {
        if (original == null) {
            return;
        }

        this.travelTime = original.travelTime;
        this.waitTime = original.waitTime;
        this.transfers = original.transfers;
        this.cost = original.cost;
        this.departure = original.departure;
        this.arrival = original.arrival;
    }

    /**
     * Overwrites rather than adds. The stats become the link's own travel time and cost plus its
     * way's wait time, and the Dates are untouched.
     */
    private boolean setDepartureFromSchedule(int linkIndex) {
        CityInfo link = TransitData.getLink(linkIndex);
        ListRecord way = TransitData.getWay(link.wayIndex);
        this.waitTime = way.waitTime;
        this.travelTime = link.travelTime;
        this.cost = link.cost;
        return true;
    }

    /**
     * Sets the same three fields as setDepartureFromSchedule. advance calls it when valid is
     * false.
     */
    private boolean setArrivalFromSchedule(int linkIndex) {
        CityInfo link = TransitData.getLink(linkIndex);
        ListRecord way = TransitData.getWay(link.wayIndex);
        this.waitTime = way.waitTime;
        this.travelTime = link.travelTime;
        this.cost = link.cost;
        return true;
    }

    /**
     * Starts the route at the next departure on the link, searched from departure. -1 means no
     * incoming transfer. The search writes the found time into dateHolder[0], so the array serves
     * as an out parameter. Example: a time 15 minutes after departure and a 30-minute span give
     * waitTime 15 and travelTime 30, and arrival becomes the found time plus 30 minutes.
     */
    private boolean scanForward(int linkIndex) {
        Date[] dateHolder = new Date[]{this.departure};
        Span span = TransitData.findNextDeparture(-1, linkIndex, dateHolder);
        Date nextDeparture = dateHolder[0];
        if (span == null) {
            return false;
        } else {
            long diff = nextDeparture.getTime() - this.departure.getTime();
            this.waitTime = (int)diff / 60000;
            this.travelTime = span.arrival - span.departure;
            this.cost = TransitData.getLink(linkIndex).cost;
            this.departure = nextDeparture;
            this.arrival = new Date(nextDeparture.getTime() + this.travelTime * 60000);
            return true;
        }
    }

    /**
     * Without a timetable, the link's fixed travelTime and cost are added. When transfer.transfers
     * is non-zero, a transfer is counted, transferTime and the way's waitTime are added to
     * waitTime, and the transfer's cost is added to cost.
     */
    private boolean addRideForward(int to, int linkIndex) {
        CityInfo fromLink = TransitData.getLink(linkIndex);
        ListRecord fromWay = TransitData.getWay(fromLink.wayIndex);
        IntRecord transfer = TransitData.getTransferFrom(to);
        this.travelTime += fromLink.travelTime;
        this.cost += fromLink.cost;
        if (transfer.transfers != 0) {
            ++this.transfers;
            this.waitTime = this.waitTime + transfer.transferTime + fromWay.waitTime;
            this.cost += transfer.cost;
        }

        return true;
    }

    /**
     * Backward counterpart of scanForward, searched from arrival. dateHolder[0] then holds the
     * found time. waitTime is the gap from it to the old arrival, arrival becomes the found time,
     * and departure is the found time minus the span.
     */
    private boolean scanBackward(int linkIndex) {
        Date[] dateHolder = new Date[]{this.arrival};
        Span span = TransitData.findPreviousArrival(-1, linkIndex, dateHolder);
        Date prevDeparture = dateHolder[0];
        if (span == null) {
            return false;
        } else {
            long diff = this.arrival.getTime() - prevDeparture.getTime();
            this.waitTime = (int)diff / 60000;
            this.travelTime = span.arrival - span.departure;
            this.cost = TransitData.getLink(linkIndex).cost;
            this.departure = new Date(prevDeparture.getTime() + this.travelTime * 60000 * -1);
            this.arrival = prevDeparture;
            return true;
        }
    }

    /**
     * Same sums as addRideForward, but the transfer record comes from getTransferTo.
     */
    private boolean addRideBackward(int to, int rideIndex) {
        CityInfo rideInfo = TransitData.getLink(rideIndex);
        ListRecord way = TransitData.getWay(rideInfo.wayIndex);
        IntRecord transferIndex = TransitData.getTransferTo(to);
        this.travelTime += rideInfo.travelTime;
        this.cost += rideInfo.cost;
        if (transferIndex.transfers != 0) {
            ++this.transfers;
            this.waitTime = this.waitTime + transferIndex.transferTime + way.waitTime;
            this.cost += transferIndex.cost;
        }

        return true;
    }

    /**
     * transferIndex is passed to the search only when transfers is non-zero; otherwise -1 is
     * passed, as for a first leg. waitTime grows by the gap, and arrival moves to the found time
     * plus the leg length. departure is unchanged.
     */
    private boolean extendForwardWithTransfer(int transferIndex, int linkIndex) {
        IntRecord transferFrom = TransitData.getTransferFrom(transferIndex);
        Date[] dateHolder = new Date[]{this.arrival};
        Span span = TransitData.findNextDeparture(transferFrom.transfers == 0 ? -1 : transferIndex, linkIndex, dateHolder);
        Date nextDep = dateHolder[0];
        if (span == null) {
            return false;
        } else {
            long diff = nextDep.getTime() - this.arrival.getTime();
            // The gap stays a long until it has been divided down to minutes.
            this.waitTime = (int)((long)this.waitTime + diff / 60000L);
            this.travelTime += span.arrival - span.departure;
            this.cost += TransitData.getLink(linkIndex).cost;
            // Only a real transfer is counted and charged. transferTime is not added here, so
            // waitTime grows only by the gap.
            if (transferFrom.transfers != 0) {
                ++this.transfers;
                this.cost += transferFrom.cost;
            }

            this.arrival = new Date(nextDep.getTime() + (span.arrival - span.departure) * 60000);
            return true;
        }
    }

    /**
     * Backward counterpart of extendForwardWithTransfer, searched from departure. Example: a time
     * found 40 minutes before departure with a 25-minute span adds 40 to waitTime and 25 to
     * travelTime. departure then moves to the found time minus 25 minutes, and arrival stays.
     */
    private boolean extendBackwardWithTransfer(int transferIndex, int linkIndex) {
        IntRecord transferToPrev = TransitData.getTransferTo(transferIndex);
        Date[] dateHolder = new Date[]{this.departure};

        Span span;
        if (transferToPrev.transfers == 0) {
            span = TransitData.findPreviousArrival(-1, linkIndex, dateHolder);
        } else {
            span = TransitData.findPreviousArrival(transferIndex, linkIndex, dateHolder);
        }

        Date prevDeparture = dateHolder[0];
        if (span == null) {
            return false;
        } else {
            long diff = this.departure.getTime() - prevDeparture.getTime();
            this.waitTime = (int)((long)this.waitTime + diff / 60000L);
            this.travelTime += span.arrival - span.departure;
            this.cost += TransitData.getLink(linkIndex).cost;
            if (transferToPrev.transfers != 0) {
                ++this.transfers;
                this.cost += transferToPrev.cost;
            }

            this.departure = new Date(prevDeparture.getTime() + (span.arrival - span.departure) * 60000 * -1);
            return true;
        }
    }

    /**
     * Subtracts what addRideBackward adds for the same pair, using the same getTransferTo lookup.
     * retract calls it when valid is false and mode is not 1.
     */
    private boolean removeRideForward(int linkIndex, int transferIndex) {
        CityInfo rideInfo = TransitData.getLink(linkIndex);
        ListRecord way = TransitData.getWay(rideInfo.wayIndex);
        IntRecord transferInfo = TransitData.getTransferTo(transferIndex);
        this.travelTime -= rideInfo.travelTime;
        this.cost -= rideInfo.cost;
        if (transferInfo.transfers != 0) {
            --this.transfers;
            this.waitTime = this.waitTime - transferInfo.transferTime - way.waitTime;
            this.cost -= transferInfo.cost;
        }

        return true;
    }

    /**
     * Undoes a forward extension by searching again from departure. When a transfer was counted,
     * departure also moves past transferTime. With a 20-minute span and transferTime 5, departure
     * becomes the found time plus 25 minutes.
     */
    private boolean removeRideBackwardWithTransfer(int linkIndex, int transferIndex) {
        IntRecord transferInfo = TransitData.getTransferFrom(transferIndex);
        Date[] dateHolder = new Date[]{this.departure};
        Span span = TransitData.findNextDeparture(-1, linkIndex, dateHolder);
        Date nextDeparture = dateHolder[0];
        if (span == null) {
            return false;
        } else {
            this.travelTime -= span.arrival - span.departure;
            this.cost -= TransitData.getLink(linkIndex).cost;
            // The gap between departure and the found time is taken back off waitTime.
            this.waitTime = (int)((long)this.waitTime - (nextDeparture.getTime() - this.departure.getTime()) / 60000L);
            if (transferInfo.transfers == 0) {
                this.departure = new Date(nextDeparture.getTime() + (span.arrival - span.departure) * 60000);
            } else {
                --this.transfers;
                this.waitTime -= transferInfo.transferTime;
                this.cost -= transferInfo.cost;
                this.departure = new Date(nextDeparture.getTime() + (span.arrival - span.departure + transferInfo.transferTime) * 60000);
            }

            return true;
        }
    }

    /**
     * Undoes a backward extension by searching again from arrival and removing the span, the link
     * cost and the gap. arrival moves to the found time minus the span, and also minus
     * transferTime when a transfer was counted. Example: a 20-minute span with transferTime 5
     * gives the found time minus 25 minutes.
     */
    private boolean removeRideBackward(int linkIndex, int transferIndex) {
        IntRecord transferToPrev = TransitData.getTransferTo(transferIndex);
        Date[] dateHolder = new Date[]{this.arrival};
        Span span = TransitData.findPreviousArrival(-1, linkIndex, dateHolder);
        Date prevDeparture = dateHolder[0];
        if (span == null) {
            return false;
        } else {
            this.travelTime -= span.arrival - span.departure;
            this.cost -= TransitData.getLink(linkIndex).cost;
            this.waitTime = (int)((long)this.waitTime - (this.arrival.getTime() - prevDeparture.getTime()) / 60000L);
            if (transferToPrev.transfers != 0) {
                --this.transfers;
                this.waitTime -= transferToPrev.transferTime;
                this.cost -= transferToPrev.cost;
            }

            this.arrival = transferToPrev.transfers == 0 ? new Date(prevDeparture.getTime() + (span.arrival - span.departure) * 60000 * -1) : new Date(prevDeparture.getTime() + (span.arrival - span.departure + transferToPrev.transferTime) * 60000 * -1);
            return true;
        }
    }

    /**
     * Sums the counters of other. Only in mode 1, it then pushes arrival later by other's travel
     * plus wait minutes when valid is true, or pulls departure earlier when it is false. Example:
     * travelTime 30 and waitTime 10 move the date by 40 minutes.
     */
    public void add(TravelStats other) {
        this.travelTime += other.travelTime;
        this.waitTime += other.waitTime;
        this.transfers += other.transfers;
        this.cost += other.cost;
        if (ScheduleState.valid) {
            if (ScheduleState.mode == 1) {
                this.arrival = new Date(this.arrival.getTime() + (other.travelTime + other.waitTime) * 60000);
            }
        } else if (ScheduleState.mode == 1) {
            this.departure = new Date(this.departure.getTime() + (other.travelTime + other.waitTime) * 60000 * -1);
        }

    }

    /**
     * -1 means no link. The method returns false and leaves the stats untouched.
     */
    public boolean advance(int linkIndex) {
        if (linkIndex == -1) {
            return false;
        } else if (ScheduleState.valid) {
            return ScheduleState.mode == 1 ? this.scanForward(linkIndex) : this.setDepartureFromSchedule(linkIndex);
        } else {
            return ScheduleState.mode == 1 ? this.scanBackward(linkIndex) : this.setArrivalFromSchedule(linkIndex);
        }
    }

    /**
     * Subtracts what addRideForward adds for the same pair, using the same getTransferFrom lookup.
     * retract calls it when valid is true and mode is not 1.
     */
    public boolean removeRide(int linkIndex, int transferIndex) {
        CityInfo link = TransitData.getLink(linkIndex);
        ListRecord way = TransitData.getWay(link.wayIndex);
        IntRecord transfer = TransitData.getTransferFrom(transferIndex);
        this.travelTime -= link.travelTime;
        this.cost -= link.cost;
        if (transfer.transfers != 0) {
            --this.transfers;
            this.waitTime = this.waitTime - transfer.transferTime - way.waitTime;
            this.cost -= transfer.cost;
        }

        return true;
    }

    /**
     * Inverse of add: counters are reduced, and in mode 1 the date moves back the other way by
     * other's travel plus wait minutes.
     */
    public void subtract(TravelStats other) {
        this.travelTime -= other.travelTime;
        this.waitTime -= other.waitTime;
        this.transfers -= other.transfers;
        this.cost -= other.cost;
        if (ScheduleState.valid) {
            if (ScheduleState.mode == 1) {
                this.arrival = new Date(this.arrival.getTime() + (other.travelTime + other.waitTime) * 60000 * -1);
            }
        } else if (ScheduleState.mode == 1) {
            this.departure = new Date(this.departure.getTime() + (other.travelTime + other.waitTime) * 60000);
        }

    }

    /**
     * If either index is -1, the method returns false and nothing changes. The first argument is
     * the transfer index, the second the link index.
     */
    public boolean extend(int transferIndex, int linkIndex) {
        if (transferIndex != -1 && linkIndex != -1) {
            // valid picks the forward pair and mode 1 picks the timetable search; the other
            // helpers add fixed link figures.
            if (ScheduleState.valid) {
                return ScheduleState.mode == 1 ? this.extendForwardWithTransfer(transferIndex, linkIndex) : this.addRideForward(transferIndex, linkIndex);
            } else {
                return ScheduleState.mode == 1 ? this.extendBackwardWithTransfer(transferIndex, linkIndex) : this.addRideBackward(transferIndex, linkIndex);
            }
        } else {
            return false;
        }
    }

    /**
     * Takes link first and transfer second, the reverse of extend. Either index at -1 returns
     * false with no change. When valid is true, mode 1 calls removeRideBackwardWithTransfer and
     * other modes call removeRide. When valid is false, mode 1 calls removeRideBackward and other
     * modes call removeRideForward.
     */
    public boolean retract(int linkIndex, int transferIndex) {
        if (linkIndex != -1 && transferIndex != -1) {
            if (ScheduleState.valid) {
                return ScheduleState.mode == 1 ? this.removeRideBackwardWithTransfer(linkIndex, transferIndex) : this.removeRide(linkIndex, transferIndex);
            } else {
                return ScheduleState.mode == 1 ? this.removeRideBackward(linkIndex, transferIndex) : this.removeRideForward(linkIndex, transferIndex);
            }
        } else {
            return false;
        }
    }
    
}
