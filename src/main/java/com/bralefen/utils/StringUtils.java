package com.bralefen.utils;

import android.text.TextUtils;

/**
 * The app's strings: a string resource, formatted with its arguments.
 */
public class StringUtils extends StringUtilsLite {

    public static String getFormattedString(int id, Object... args) {
        return getAppString(id, args);
    }

    /** "" for an empty value or the default text (what an unset field holds), else the value. */
    public static String emptyIfDefault(String str) {
        return TextUtils.equals(str, getDefaultText()) ? "" : nullToEmpty(str);
    }
}
