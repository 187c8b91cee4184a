package com.bralefen.keybroad;

import android.content.res.Resources;

/**
 * The last soft keyboard height seen in each orientation, so a panel opened in its place
 * takes the same height. Before any keyboard was seen the defaults are 220dp in portrait
 * and 126dp in landscape.
 */
public class KeyBroadLayoutGlobal {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    private static int portraitHeight = (int) (220 * DENSITY);
    private static int landscapeHeight = (int) (126 * DENSITY);

    public static int getPanelHeight(boolean portrait) {
        return portrait ? portraitHeight : landscapeHeight;
    }

    public static void setPanelHeight(boolean portrait, int height) {
        if (height <= 0) {
            return;
        }
        if (portrait) {
            portraitHeight = height;
        } else {
            landscapeHeight = height;
        }
    }
}
