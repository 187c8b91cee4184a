package com.bralefen.fair.fairseekbar.compat;

import android.view.View;

/**
 * Platform checks for the seek bar's popup indicator.
 */
public class SeekBarCompat {

    public static boolean isHardwareAccelerated(View view) {
        return view.isHardwareAccelerated();
    }
}
