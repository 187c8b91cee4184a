/*
 * Provides a logging and timing facade in which every log method has an empty body and isEnabled
 * always returns false, so log calls record nothing. Only the timers do work: startTimer stores
 * the current time per description and thread, and stopTimer removes that entry and returns the
 * elapsed milliseconds.
 */
package com.bralefen.utils;

import java.util.Hashtable;

public class LivingLog {
    public static String TAG;
    /**
     * Keys are the description followed by the calling thread's id, so "load" on thread 12 becomes
     * "load12". The same description timed on two threads keeps separate entries, and Hashtable
     * synchronizes each call.
     */
    private static final Hashtable<String, Long> startTimes = new Hashtable();

    static {
        TAG = "LivingLog";
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static void e(String tag, Object... parts) {
    }

    public static void d(String tag, Object... parts) {
    }

    public static void log(String tag, Object... parts) {
    }

    public static void debug(String tag, Object... parts) {
    }

    public static void i(String tag, Object... parts) {
    }

    public static void info(String tag, Object... parts) {
    }

    public static void error(String tag, Object... parts) {
    }

    public static void warn(String tag, Object... parts) {
    }

    public static void report(String tag, Object... parts) {
    }

    public static void logArgs(String tag, Object... parts) {
    }

    public static void print(Object... parts) {
    }

    public static void logThrowable(String tag, String message, Throwable ex) {
    }

    public static void logMessage(String tag, String message) {
        writeLog(tag, message);
    }

    public static void logError(String tag, String message, Throwable ex) {
    }

    public static final void logVerbose(String message) {
    }

    public static void logVerboseTagged(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logFormat(String format, Object... args) {
    }

    public static void logException(String tag, String description, Throwable ex) {
    }

    public static void logTrace(String tag, String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logWarn(String tag, String message) {
    }

    public static void writeLog(String tag, String message) {
    }

    public static final void startTimer(String description) {
        String id = description + Thread.currentThread().getId();
        startTimes.put(id, Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Removing the entry pairs each start with one stop. A stop with no matching start, or a
     * second stop, returns Long.MAX_VALUE.
     */
    public static final long stopTimer(String description) {
        String id = description + Thread.currentThread().getId();
        Long startTime = startTimes.remove(id);
        if(startTime == null) {
            return Long.MAX_VALUE;
        } else {
            return System.currentTimeMillis() - startTime.longValue();
        }
    }

    public static final void logElapsed(String tag, String description) {
        long elapsed = stopTimer(description);
        // The elapsed value, possibly Long.MAX_VALUE, is passed to writeLog, whose body is empty.
        writeLog(tag, "" + elapsed);
    }

    public static final void logSummary(String tag, String description) {
    }
}
