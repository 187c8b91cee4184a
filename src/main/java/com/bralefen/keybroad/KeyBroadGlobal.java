package com.bralefen.keybroad;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen facts that the keyboard layouts need.
 */
public class KeyBroadGlobal {

    /** The system navigation bar's height in pixels, 0 when the system gives none. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
