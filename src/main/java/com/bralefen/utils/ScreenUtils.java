/*
 * Orientation-type constants and the string key named for the screen orientation type.
 */
package com.bralefen.utils;

public class ScreenUtils {

    public static final int ORIENTATION_TYPE_0 = 0;
    public static final int ORIENTATION_TYPE_1 = 1;
    public static final int ORIENTATION_TYPE_2 = 2;

    public static final String ORIENTATION_KEY = "screen_orientation_type";
}
