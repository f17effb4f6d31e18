/*
 * Splits one comma-separated line into four string fields, keeping empty columns; a line with
 * fewer than four columns throws.
 */
package com.jalvovia.itinerary;

public class CodeRecord {
    public String code, nameLang, altNameLang, mapLang;

    public CodeRecord(String line) {
        String[] l = line.split(",", -1);
        code = l[0];
        nameLang = l[1];
        altNameLang = l[2];
        mapLang = l[3];
    }
}
