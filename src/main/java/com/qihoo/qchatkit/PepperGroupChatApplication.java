package com.qihoo.qchatkit;

import android.content.Context;

/** Holds the application context that the app hands the chat kit when it starts it. */
public class PepperGroupChatApplication {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
