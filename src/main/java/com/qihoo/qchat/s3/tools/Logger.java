package com.qihoo.qchat.s3.tools;

import android.util.Log;

/** The upload client's logger. */
public class Logger {
    public static boolean LOG_ENABLE = true;

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) Log.w(tag, String.valueOf(msg));
    }
}
