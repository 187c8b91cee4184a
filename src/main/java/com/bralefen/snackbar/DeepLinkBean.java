/*
 * Holds deep-link url, source and type as static, process-wide mutable fields.
 */
package com.bralefen.snackbar;

public class DeepLinkBean {
    public static String deepLinkUrl = "";
    public static String deepLinkSource = "";

    public static int deepLinkType = 1;
}
