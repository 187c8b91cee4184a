package com.welsatix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

/** Small checks of the effect engines, and the app's context for them. */
public class MTUtils {
    /** The engines' "no error" result. */
    public static final int ResOK = 0;

    public static Context getContext() {
        return AppEnvLite.getContext();
    }

    public static boolean isValidString(String text) {
        return !TextUtils.isEmpty(text);
    }

    /** A number that can be used: neither NaN nor infinite. */
    public static boolean isValidValue(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /** The value rounded to 5 decimals. */
    public static double formatDecimal5(float value) {
        return Math.round(value * 100000.0) / 100000.0;
    }

    /** The value kept within [min, max]. */
    public static <T extends Comparable<T>> T limit(T value, T min, T max) {
        if (value.compareTo(min) < 0) {
            return min;
        }
        return value.compareTo(max) > 0 ? max : value;
    }
}
