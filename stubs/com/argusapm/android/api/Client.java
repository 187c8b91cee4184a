// Stand-in for the ArgusAPM performance monitoring SDK (not served by any registry here): keeps the config and collects nothing.
package com.argusapm.android.api;

import com.argusapm.android.core.Config;

public class Client {
    private static Config config;
    private static boolean working;

    public static void attach(Config value) {
        config = value;
    }

    public static void startWork() {
        working = config != null;
    }

    public static boolean isWorking() {
        return working;
    }
}
