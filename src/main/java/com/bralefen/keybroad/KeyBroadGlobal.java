package com.bralefen.keybroad;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen facts that the keyboard layouts need.
 */
public class KeyBroadGlobal {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Height of the input bar above the live room's panel, in pixels. */
    public static int inputBarHeight = (int) (50 * DENSITY);

    /** Height of the comment dialog's input box, which the keyboard rises above. */
    public static int commentInputHeight = (int) (50 * DENSITY);

    /** Height of the live room's input bar in portrait. */
    public static int portraitInputHeight = (int) (50 * DENSITY);

    /** Height of the live room's input bar in landscape. */
    public static int landscapeInputHeight = (int) (44 * DENSITY);

    /** The system navigation bar's height in pixels, 0 when the system gives none. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
