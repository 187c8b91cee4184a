/*
 * Sends every log call to two places: the console through Logger's level methods and a file logger
 * through Logger.f. Logger.f also receives a numeric level and a cached logger handle. The handle
 * is created lazily on first use and held in a static field that every method shares.
 */
package com.qihoo.livecloud.hostin.utils;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

public class HostinLogger {
    public final static String TAG = "LiveCloudHostIn";
    private static int sLogPlayerId = -1;

    /**
     * Creates the logger only while the cached id is negative. If createLogger itself returned a
     * negative id, the next call would try to create it again.
     */
    private static int logGetAndroidPlayerId() {
        if (sLogPlayerId < 0) {
            sLogPlayerId = LogEntry.createLogger("android_hostin");
        }

        return sLogPlayerId;
    }

    public static void v(String tag, String msg) {
        Logger.v(tag, msg);
        // The integer given to Logger.f encodes the level, and each method pair uses the same
        // number: 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
        Logger.f(logGetAndroidPlayerId(), 0, tag, msg);
    }

    public static void v(String tag, String format, Object... args) {
        Logger.v(tag, format, args);
        Logger.f(logGetAndroidPlayerId(), 0, tag, format, args);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
        Logger.f(logGetAndroidPlayerId(), 1, tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        Logger.d(tag, format, args);
        Logger.f(logGetAndroidPlayerId(), 1, tag, format, args);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
        Logger.f(logGetAndroidPlayerId(), 2, tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        Logger.i(tag, format, args);
        Logger.f(logGetAndroidPlayerId(), 2, tag, format, args);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);
        Logger.f(logGetAndroidPlayerId(), 3, tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        Logger.w(tag, format, args);
        Logger.f(logGetAndroidPlayerId(), 3, tag, format, args);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
        Logger.f(logGetAndroidPlayerId(), 4, tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        Logger.e(tag, format, args);
        Logger.f(logGetAndroidPlayerId(), 4, tag, format, args);
    }
}
