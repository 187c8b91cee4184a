package com.qihoo360.loader2;

import android.content.Context;

/** Stand-in of the maker's plug-in framework's loader: a() gives the host application's context, which RePlugin.App hands it. */
public class PMF {
    private static Context sContext;

    public static void attach(Context context) {
        sContext = context;
    }

    public static Context a() {
        return sContext;
    }
}
