package com.bralefen.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Moves work to the UI thread (post, or run at once when already there) or to a background
 * thread (execute).
 */
public class ThreadUtils {

    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once on the UI thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            UI.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void dispatchToUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Always posts to the UI thread, to run after what is queued there now. */
    public static void post(Runnable runnable) {
        UI.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        UI.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        UI.postDelayed(runnable, delayMillis);
    }

    /** Runs on a background thread. */
    public static void execute(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
