package com.qihoo.livecloud.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Named log entries of the live-cloud SDK: createLogger gives each name an id, and Logger.f writes
 * through that id to the console under the entry's name.
 */
public class LogEntry {
    private static final List<String> sNames = new ArrayList<>();
    private static final int[] LEVELS = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};

    public static synchronized int createLogger(String name) {
        int id = sNames.indexOf(name);
        if (id < 0) {
            sNames.add(name);
            id = sNames.size() - 1;
        }
        return id;
    }

    static synchronized void write(int loggerId, int level, String tag, String msg) {
        if (loggerId < 0 || loggerId >= sNames.size() || !Logger.LOG_ENABLE) {
            return;
        }
        int priority = LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))];
        Log.println(priority, sNames.get(loggerId), tag + ": " + msg);
    }
}
