package com.norbelix.mobile.lbs.location.offline;

import android.content.Context;

import com.norbelix.mobile.lbs.location.OfflineLocation;

/**
 * The offline locator that OfflineLocation.createInstance hands out. No offline hotspot data
 * ships with the app, so it keeps OfflineLocation's behaviour: locate gives no fix.
 */
public class OfflineLocationManager extends OfflineLocation {
    public OfflineLocationManager(Context context) {
    }
}
