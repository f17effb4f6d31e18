/*
 * Parses one comma-separated row in which field 0 is the line name and each later field an integer
 * stop; split with limit -1 keeps empty trailing fields, which Integer.parseInt rejects.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class TransitLine {
	public int id;
	public String name;
	public List<Integer> stops;
	
	public TransitLine (int id, String stopLine) {
		String[] parts = stopLine.split(",", -1); 
		this.id = id;
		name = parts[0];
		stops = new ArrayList<Integer>(parts.length - 1);	
		for (int i = 1; i < parts.length; i++)
			stops.add(Integer.parseInt(parts[i]));
	}
}
