package com.qihoo.livecloud.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the live-cloud SDK's callbacks on the main thread.
 */
public class GPThreadTools {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs at once on the main thread, else posts there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
