/*
 * Parses one comma-separated station line into raw fields and splits its pipe-separated line and
 * transfer code lists. When timetable data is present, it also prepares one empty value list per
 * timetable row, which getValue fills and parses on demand.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StationInfo {

    public String code;
    public String name;
    public String lineCodesRaw;
    public String timetableData;
    public String transferCodesRaw;

    public List<String> lineCodes;
    public List<String> timetableKeys;
    public List<List<String>> timetableValues;
    public List<String> transferCodes;

    public StationInfo(String line) {
        // A limit of -1 keeps trailing empty fields, so "A,L1,Name,," still gives five entries and
        // l[4] exists.
        String[] l = line.split(",", -1);
        code = l[0];
        lineCodesRaw = l[1];
        name = l[2];
        timetableData = l[3];
        transferCodesRaw = l[4];

        // The pipe is escaped because split takes a regex; a raw value with no pipe yields a
        // one-item list.
        lineCodes = Arrays.asList(lineCodesRaw.split("\\|"));
        transferCodes = Arrays.asList(transferCodesRaw.split("\\|"));

        if(!DateUtil.isBlank(timetableData)) {
            String[] tt = TransitData.readSecondaryCsv(timetableData);
            int n = tt.length;
            timetableKeys = new ArrayList<String>(n);
            timetableValues = new ArrayList<List<String>>(n);
            for (String s : tt) {
                // A blank row is kept too, so row i stays the row of transfer code i.
                timetableKeys.add(s);
                timetableValues.add(new ArrayList<String>());
            }
        }
    }

    public float getValue(int dayType, int st) {
        List<String> list = timetableValues.get(dayType);
        // values are split lazily on first access
        if(list.size() == 0) {
            list.addAll(Arrays.asList(timetableKeys.get(dayType).split(",")));
        }
        return Float.parseFloat(list.get(st));
    }
}
