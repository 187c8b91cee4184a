package com.qihoo.livecloud.recorder.logUtil;

import com.qihoo.livecloud.tools.Logger;

/**
 * The recorder's logger: each level hands the line to the SDK's console Logger.
 */
public class RecorderLogger {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
