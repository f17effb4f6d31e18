/*
 * Pairs running TravelStats with the last IntPair step taken. advance records the step, then calls
 * stats.advance with the column when row is -1, or stats.extend with row and column otherwise.
 */
package com.jalvovia.itinerary;

public class Cursor {
    public TravelStats stats;
    public IntPair step;

    public Cursor() {
        this.stats = new TravelStats();
        this.step = null;
    }

    public Cursor(Cursor other) {
        this.stats = new TravelStats(other.stats);
        this.step = other.step == null ? null : new IntPair(other.step);
    }

    public boolean advance(IntPair direction) {
        this.step = new IntPair(direction);
        return direction.row == -1 ? this.stats.advance(direction.column) : this.stats.extend(direction.row, direction.column);
    }
}
