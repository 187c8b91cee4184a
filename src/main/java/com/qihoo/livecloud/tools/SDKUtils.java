package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * Loads the live-cloud SDK's native libraries; a library that isn't there is logged, not thrown,
 * so the classes that load it still initialise (their native calls then fail when used).
 */
public class SDKUtils {
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Log.w("SDKUtils", "loadLibrary " + name + ": " + e);
            return false;
        }
    }
}
