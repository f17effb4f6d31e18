/*
 * Mutable row and column pair; the copy constructor makes a separate instance with the same two
 * values.
 */
package com.jalvovia.itinerary;

public class IntPair {
    public int row = -1;
    public int column = -1;

    public IntPair(int _row, int _column) {
        row = _row;
        column = _column;
    }

    public IntPair(IntPair pair) {
        row = pair.row;
        column = pair.column;
    }
}
