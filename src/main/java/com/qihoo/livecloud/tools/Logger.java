package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * The live-cloud SDK's console logger. Each level writes to android.util.Log when LOG_ENABLE is
 * set; f() writes a line to a log entry made with LogEntry.createLogger, at levels 0 (v) to 4 (e).
 */
public class Logger {
    public static boolean LOG_ENABLE = true;

    public static void v(String tag, String msg) {
        if (LOG_ENABLE) Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String format, Object... args) {
        v(tag, String.format(format, args));
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String format, Object... args) {
        d(tag, String.format(format, args));
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String format, Object... args) {
        i(tag, String.format(format, args));
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String format, Object... args) {
        w(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String format, Object... args) {
        e(tag, String.format(format, args));
    }

    public static void f(int loggerId, int level, String tag, String msg) {
        LogEntry.write(loggerId, level, tag, msg);
    }

    public static void f(int loggerId, int level, String tag, String format, Object... args) {
        f(loggerId, level, tag, String.format(format, args));
    }
}
