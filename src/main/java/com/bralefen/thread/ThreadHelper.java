package com.bralefen.thread;

/**
 * Moves work to the UI thread, as {@link ThreadUtils} does.
 */
public class ThreadHelper {

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        ThreadUtils.post(runnable);
    }
}
