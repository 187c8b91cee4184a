package com.bralefen.utils;

import android.util.Log;

/**
 * Logs to the system log, and turns a throwable into its stack trace text.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static String getStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static void logThrowable(Throwable t) {
        Log.e("LogUtils", Log.getStackTraceString(t));
    }

    public static void printThrowable(Throwable t) {
        logThrowable(t);
    }
}
