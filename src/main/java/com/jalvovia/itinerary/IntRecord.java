package com.jalvovia.itinerary;

public class IntRecord {

    public int id;
    public int valueOne;
    public int valueTwo;
    public int valueThree;
    public int valueFour;
    public int valueFive;

    public IntRecord(int _id, String line) {
        // Needs at least five comma-separated integers. Extra fields are ignored, and a missing or
        // blank field throws.
        String[] fields = line.split(",", -1);
        id = _id;
        valueOne = Integer.parseInt(fields[0]);
        valueTwo = Integer.parseInt(fields[1]);
        valueThree = Integer.parseInt(fields[2]);
        valueFour = Integer.parseInt(fields[3]);
        valueFive = Integer.parseInt(fields[4]);
    }
}
