package com.qihoo.livecloud.sdk;

/**
 * Stand-in of the live-cloud SDK's notices to its quality server (not rebuilt here): the host's
 * location is kept and sent nowhere.
 */
public class QHVCNotify {
    private static double sLatitude;
    private static double sLongitude;

    public static void notifyGpsZoneInfo(double latitude, double longitude) {
        sLatitude = latitude;
        sLongitude = longitude;
    }
}
