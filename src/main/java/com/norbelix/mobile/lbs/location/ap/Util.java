package com.norbelix.mobile.lbs.location.ap;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logging and clock helpers of the location package. Debug logs show only in debug mode, which
 * QHLocationManager.setDebugMode or "adb shell setprop log.tag.QHLocation DEBUG" turns on.
 */
public class Util {
    private static final String TAG = "QHLocation";
    private static boolean debug = false;

    public static void init() {
        debug = debug || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void setDebug(boolean mode) {
        debug = mode;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /** Errors are logged in every mode. */
    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static long elapsedRealtimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
