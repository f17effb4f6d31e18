package com.jalvovia.itinerary;

/**
 * One record from a line whose fields are separated by the literal "<,>". Only the first 26 parts
 * are kept.
 */
public class SplitRecord {
    public String field1;
    public String field2;
    public String field3;
    public String field4;
    public String field5;
    public String field6;
    public String field7;
    public String field8;
    public String field9;
    public String field10;
    public String field11;
    public String field12;
    public String field13;
    public String field14;
    public String field15;
    public String field16;
    public String field17;
    public String field18;
    public String field19;
    public String field20;
    public String field21;
    public String field22;
    public String field23;
    public String field24;
    public String field25;
    public String field26;

    public SplitRecord(String lineContent) {
        // The -1 limit keeps trailing empty fields, so empty fields at the end still count. Fewer
        // than 26 parts throws ArrayIndexOutOfBoundsException, and extra parts are ignored.
        String[] parts = lineContent.split("<,>", -1);
        field1 = parts[0];
        field2 = parts[1];
        field3 = parts[2];
        field4 = parts[3];
        field5 = parts[4];
        field6 = parts[5];
        field7 = parts[6];
        field8 = parts[7];
        field9 = parts[8];
        field10 = parts[9];
        field11 = parts[10];
        field12 = parts[11];
        field13 = parts[12];
        field14 = parts[13];
        field15 = parts[14];
        field16 = parts[15];
        field17 = parts[16];
        field18 = parts[17];
        field19 = parts[18];
        field20 = parts[19];
        field21 = parts[20];
        field22 = parts[21];
        field23 = parts[22];
        field24 = parts[23];
        field25 = parts[24];
        field26 = parts[25];
    }
}
