package com.qihoo.qchat.util;

import android.util.Log;

/** The chat SDK's logger. */
public class Logger {
    public static boolean LOG_ENABLE = true;

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) Log.i(tag, String.valueOf(msg));
    }
}
