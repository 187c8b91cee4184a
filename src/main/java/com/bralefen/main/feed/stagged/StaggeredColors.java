/*
 * Hands out background colors from a fixed palette in round-robin order, shared by all callers
 * through one static index.
 */
package com.bralefen.main.feed.stagged;

public class StaggeredColors {
    public static final int[] COLORS = new int[]{
            -533856, -6694937, -1724005, -2771511,
            -13362402, -2170120, -2955028, -8292486,
            -8424364, -13814991, -2056031, -15727,
            -2306610, -9135433, -3089704, -4813241,
            -8292486, -11247043, -10592674, -14736067,
    };


    public static final int COLOR_COUNT = COLORS.length;

    private static int colorIndex;

    public static final int nextColor() {
        // Index 0 gives COLORS[0], and index 20 wraps back to COLORS[0].
        return COLORS[colorIndex++ % COLOR_COUNT];
    }
}
