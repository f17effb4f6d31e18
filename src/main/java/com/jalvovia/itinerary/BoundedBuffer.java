/*
 * Keeps at most capacity items in a BalancedTree built with compare; offer adds an item and drops
 * the last one when the size goes over capacity.
 */
package com.jalvovia.itinerary;

public class BoundedBuffer {
	
	BalancedTree buffer;
	public int capacity;
	
	public BoundedBuffer (int compare, int capacity) {
		buffer = new BalancedTree(compare);
		this.capacity = capacity;		
	}
	
	public int size() {
		return buffer.size;
	}
	
	public Object remove(Object value) {
		return buffer.remove(value);		
	}
	
	/**
	 * Reads the last item and leaves it in the buffer.
	 */
	public Object last() {
		return buffer.last();
	}
	
	public boolean offer(Object value) {
		boolean toAdd = buffer.add(value);
		if (toAdd && buffer.size > capacity) {		
			// A new value that ties with the last item makes offer report false.
			if (buffer.compare(value, buffer.last()) == 0) toAdd = false;
			buffer.removeLast();					
		}
		return toAdd;
	}
	
	public Object peek() {
		return buffer.toList();
	}
	
}
