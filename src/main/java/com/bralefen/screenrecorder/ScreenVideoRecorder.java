package com.bralefen.screenrecorder;

import android.os.Build;

/**
 * Screen recording of the live room, which needs MediaProjection (Android 5.0 and later).
 */
public class ScreenVideoRecorder {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
