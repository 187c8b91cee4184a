package com.engine.logfile;

import android.util.Log;

/**
 * The app's log: each call joins its parts after the tag and writes one line to the system log;
 * write and logToFile also append the line to the log file of {@link LogManagerLite}.
 */
public class HLog {

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static void log(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void a(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void write(String tag, Object... parts) {
        String line = join(parts);
        Log.i(tag, line);
        LogManagerLite.getInstance().writeLog(tag, line);
    }

    public static void logToFile(String tag, String msg) {
        write(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
        LogManagerLite.getInstance().writeLog(tag, msg + " " + Log.getStackTraceString(e));
    }
}
