/*
 * Pairs a copy of a Cursor with an int position; the empty form uses a fresh Cursor and -1.
 */
package com.jalvovia.itinerary;

public class Candidate {
	public Cursor state;
    public int index;

    public Candidate() {
        this.state = new Cursor();
        this.index = -1;
    }

    public Candidate(Cursor cursorState, int position) {
        this.state = new Cursor(cursorState);
        this.index = position;
    }
}
