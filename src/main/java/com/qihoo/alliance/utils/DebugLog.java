package com.qihoo.alliance.utils;

import android.util.Log;

/** The app-alliance SDK's logger. */
public class DebugLog {
    public static boolean LOG_ENABLE = true;

    public static void logi(String tag, String msg) {
        if (LOG_ENABLE) Log.i(tag, String.valueOf(msg));
    }
}
