package com.norbelix.mobile.lbs.location.ap;

import java.util.ArrayList;
import java.util.List;

/**
 * One snapshot of what the device sees around it: Wi-Fi access points as "bssid,rssi" and cells
 * as "mcc,mnc,lac,cid,dbm". LocationRequest sends it to the location server.
 */
public class LocationParam {
    private static final String VERSION = "1.0.0";

    final List<String> wifis = new ArrayList<String>();
    final List<String> cells = new ArrayList<String>();
    String hotspotId;

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Appends the query, entries joined by plus (the encoded "+"). False when there is neither an
     * access point nor a cell to send.
     */
    public boolean buildParams(StringBuilder params, boolean acceptAddress, boolean acceptLocation, String plus) {
        if (wifis.isEmpty() && cells.isEmpty()) {
            return false;
        }
        params.append("ver=").append(VERSION);
        params.append("&wifi=");
        join(params, wifis, plus);
        params.append("&cell=");
        join(params, cells, plus);
        if (hotspotId != null) {
            params.append("&hotspot=").append(hotspotId);
        }
        params.append("&addr=").append(acceptAddress ? 1 : 0);
        params.append("&loc=").append(acceptLocation ? 1 : 0);
        return true;
    }

    private static void join(StringBuilder params, List<String> items, String plus) {
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                params.append(plus);
            }
            params.append(items.get(i));
        }
    }

    /** Same access points and cells: a cached answer still holds. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationParam)) {
            return false;
        }
        LocationParam other = (LocationParam) o;
        return wifis.equals(other.wifis) && cells.equals(other.cells);
    }

    @Override
    public int hashCode() {
        return wifis.hashCode() * 31 + cells.hashCode();
    }
}
