// Stand-in for the nativecore log helper (not served by any registry here): writes to the Android log; debug and info lines only after SetDebug.
package com.nativecore.utils;

import android.util.Log;

public class LogDebug {
    private static volatile boolean debug;

    public static void SetDebug() {
        debug = true;
    }

    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Exception e) {
        Log.w(tag, message, e);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
