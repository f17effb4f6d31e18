/*
 * A city entry, built either empty (the caller then sets code and version) or from a download list
 * line. The can* checks combine the local version with the offered one.
 */
package com.jalvovia.metromannj.model;

import com.jalvovia.metromannj.service.AppSettings;

/**
 * A city of the city list: its code, the data version bundled or stored here (null when none) and,
 * from a download list line "code,fileSize,originalVersion", what the server offers.
 */
public class CityItem {
    public String code;
    public Integer version;
    public long fileSize;
    public Integer originalVersion;

    public CityItem() {
    }

    public CityItem(String line) {
        String[] f = line.split(",", -1);
        code = f[0];
        fileSize = Long.parseLong(f[1]);
        // Integer.valueOf throws NumberFormatException on a blank field, so every download line
        // must carry a version.
        originalVersion = Integer.valueOf(f[2]);
    }

    public String getName() {
        return AppSettings.getLocalizedCityName(code);
    }

    public String getInfo() {
        return version == null ? "" : "v" + version;
    }

    public boolean canOpen() {
        return version != null;
    }

    public boolean canDownload() {
        return version == null && originalVersion != null;
    }

    public boolean canUpdate() {
        // An update needs both versions and a newer offer: local 3 with offer 4 gives true, offer
        // 3 gives false.
        return version != null && originalVersion != null && originalVersion > version;
    }
}
