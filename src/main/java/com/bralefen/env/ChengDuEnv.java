/*
 * Holds three fixed string constants: a tag, an SDK name and a package name.
 */
package com.bralefen.env;

public class ChengDuEnv {
    public static final String tag = "ChengDuEnv";
    public static final String sdkName = "hualian";
    public static final String packageName = "com.fentavex.hualian";
}
