// Stand-in for the Tencent Mars xlog logger (not served by any registry here): writes to the Android log.
package com.tencent.mars.xlog;

import android.util.Log;

public class TLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
