/*
 * Holds a start Cursor, copied, and a new list of IntPair steps built from the argument; the empty
 * form leaves both null.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class Chain {
	public Cursor start;
    public List<IntPair> steps;

    public Chain() {
        this.start = null;
        this.steps = null;
    }

    public Chain(Cursor startCursor, List<IntPair> stepList) {
        this.start = new Cursor(startCursor);
        this.steps = new ArrayList<>(stepList.size());

        for (IntPair step : stepList) {
            this.steps.add(new IntPair(step));
        }
    }
}
