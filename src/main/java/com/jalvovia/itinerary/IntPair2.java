/*
 * A mutable pair of ints; the second constructor copies both fields from another pair.
 */
package com.jalvovia.itinerary;

public class IntPair2 {
	public int first, second;
	
	public IntPair2 (int first, int second) {
		this.first = first;
		this.second = second;
	}
	
	public IntPair2 (IntPair2 pair) {
		this.first = pair.first;
		this.second = pair.second;
	}
	
}
