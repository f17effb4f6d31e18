/*
 * Parses one search configuration row: code stays text and the six remaining columns are read as
 * integers.
 */
package com.jalvovia.itinerary;

/**
 * One row of config.csv: "code,codeA,codeB,codeC,routeCount,mode,kind". routeCount is the number
 * of routes wanted; kind 1 departs at, 2 arrives by, 3 takes the first and 4 the last train;
 * mode 1 orders by time and 2 by transfers.
 */
public class Config {
    public String code;
    public int codeA, codeB, codeC, routeCount;
    public int mode;
    public int kind;

    public Config(String line) {
        // A row needs all seven fields; a short row throws ArrayIndexOutOfBoundsException instead
        // of leaving a field at zero.
        String[] f = line.split(",", -1);
        code = f[0];
        codeA = Integer.parseInt(f[1]);
        codeB = Integer.parseInt(f[2]);
        codeC = Integer.parseInt(f[3]);
        routeCount = Integer.parseInt(f[4]);
        mode = Integer.parseInt(f[5]);
        kind = Integer.parseInt(f[6]);
    }
}
