package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class ListRecord {

    public int id;
    public String label;
    public int startValue;
    public int endValue;
    public List<Integer> items;

    public ListRecord(int _id, String line) {
        // Format is "label,start,end" followed by any number of integers. Three fields give an
        // empty list, and a trailing comma adds an empty field that makes parseInt throw.
        String[] fields = line.split(",", -1);
        id = _id;
        label = fields[0];
        startValue = Integer.parseInt(fields[1]);
        endValue = Integer.parseInt(fields[2]);
        items = new ArrayList<Integer>(fields.length - 3);
        for(int idx = 3; idx < fields.length; ++idx) {
            items.add(Integer.parseInt(fields[idx]));
        }
    }
}
