package com.welsatix.utils;

import java.util.Arrays;

/** Puts arrays back to a given value. */
public class MTReset {
    public static void resetArray(int[] array, int value) {
        if (array != null) {
            Arrays.fill(array, value);
        }
    }
}
