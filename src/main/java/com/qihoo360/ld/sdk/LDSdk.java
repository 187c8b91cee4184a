package com.qihoo360.ld.sdk;

import android.content.Context;

/** Stand-in of the maker's device-fingerprint SDK: it keeps its settings and reports nowhere. */
public class LDSdk {
    private static LDConfig sConfig;

    public static void init(Context context, LDConfig config) {
        sConfig = config;
    }
}
