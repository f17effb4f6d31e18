package com.jalvovia.itinerary;

public class CodeRecord {
    public String code, name, shortName, info;

    public CodeRecord(String line) {
        // Expects at least four comma fields; -1 keeps trailing empty ones.
        String[] l = line.split(",", -1);
        code = l[0];
        name = l[1];
        shortName = l[2];
        info = l[3];
    }
}
