package com.jalvovia.itinerary;

/**
 * One record from a line whose fields are separated by the literal "<,>". Only the first 26 parts
 * are kept: code, an unnamed field, the record kind ("WW" for a walkway), the names
 * in eleven languages, the search and index keys, the colour (RRGGBB), the coordinates
 * and the point on the route map.
 */
public class SplitRecord {
    public String code;
    public String field2;
    public String kind;
    public String nameEn;
    public String nameCn;
    public String nameTw;
    public String nameJa;
    public String nameKo;
    public String nameRu;
    public String nameFr;
    public String nameEs;
    public String nameDe;
    public String namePt;
    public String nameIt;
    public String searchKey;
    public String indexKey;
    public String color;
    public String latitude;
    public String longitude;
    public String mapX;
    public String mapY;
    public String field22;
    public String field23;
    public String field24;
    public String field25;
    public String field26;

    public SplitRecord(String lineContent) {
        // The -1 limit keeps trailing empty fields, so empty fields at the end still count. Fewer
        // than 26 parts throws ArrayIndexOutOfBoundsException, and extra parts are ignored.
        String[] parts = lineContent.split("<,>", -1);
        code = parts[0];
        field2 = parts[1];
        kind = parts[2];
        nameEn = parts[3];
        nameCn = parts[4];
        nameTw = parts[5];
        nameJa = parts[6];
        nameKo = parts[7];
        nameRu = parts[8];
        nameFr = parts[9];
        nameEs = parts[10];
        nameDe = parts[11];
        namePt = parts[12];
        nameIt = parts[13];
        searchKey = parts[14];
        indexKey = parts[15];
        color = parts[16];
        latitude = parts[17];
        longitude = parts[18];
        mapX = parts[19];
        mapY = parts[20];
        field22 = parts[21];
        field23 = parts[22];
        field24 = parts[23];
        field25 = parts[24];
        field26 = parts[25];
    }
}
