package com.bralefen.views.swipelayout;

import android.app.Activity;
import android.os.Build;

/**
 * Window helpers for swipe-back pages.
 */
public class SwipeLayoutUtils {

    /**
     * Lets the activity beneath show through while this one slides out. Before Android 11 the
     * window is left as it is.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
