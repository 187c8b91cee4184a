/*
 * Throttles clicks app-wide: isNotFastClick returns false within 1000 ms of the previous call, and
 * every call restarts that window.
 */
package com.bralefen.utils;

public class MultiClickUtil {
    private static final int INTERVAL_MS = 1000;
    private static long lastClickTime;

    public static boolean isNotFastClick() {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastClickTime;
        boolean notFastClick = duration >= INTERVAL_MS;
        lastClickTime = currentTime;
        return notFastClick;
    }
}
