package com.qihoo.sdk.report;

import android.content.Context;

/** Stand-in of the maker's statistics SDK's settings (its report server is not rebuilt). */
public class QHConfig {
    static String sAppkey;
    static boolean sSafeModel;

    public static void setAppkey(Context context, String appkey) {
        sAppkey = appkey;
    }

    public static void setDefaultSafeModel(Context context, boolean safe) {
        sSafeModel = safe;
    }

    public static void setSafeModel(Context context, boolean safe) {
        sSafeModel = safe;
    }
}
