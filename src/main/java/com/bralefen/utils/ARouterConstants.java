/*
 * Holds the route path and the extras key string for the share screen.
 */
package com.bralefen.utils;

public class ARouterConstants {
    public static final String shareFunctionPath = "/activity/share_function";
    public static final String shareInfoExtraKey = "share_info_extra";
}
