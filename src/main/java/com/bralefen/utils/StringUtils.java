package com.bralefen.utils;

/**
 * The app's strings: a string resource, formatted with its arguments.
 */
public class StringUtils extends StringUtilsLite {

    public static String getFormattedString(int id, Object... args) {
        return getAppString(id, args);
    }
}
