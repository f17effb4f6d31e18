package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class ListRecord {

    public int id;
    public String label;
    public int lineIndex;
    public int waitTime;
    public String code;
    public int kind;
    public List<Integer> items;

    public ListRecord(int _id, String line) {
        // Format is "label,line,wait,code,kind" followed by any number of integers. Five fields give
        // an empty list, and a trailing comma adds an empty field that makes parseInt throw.
        String[] fields = line.split(",", -1);
        id = _id;
        label = fields[0];
        lineIndex = Integer.parseInt(fields[1]);
        waitTime = Integer.parseInt(fields[2]);
        code = fields[3];
        kind = Integer.parseInt(fields[4]);
        items = new ArrayList<Integer>(fields.length - 5);
        for(int idx = 5; idx < fields.length; ++idx) {
            items.add(Integer.parseInt(fields[idx]));
        }
    }
}
