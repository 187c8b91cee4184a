// Stand-in for the nativecore local HTTP server (not served by any registry here): a plain stand-in with no native core; the server does not start.
package com.nativecore.core;

public class httpserver {
    private static final int NO_CORE = -1;

    /** Serves dir on ip:port at the given rate limit; returns 0 when started, here NO_CORE. */
    public int start(String dir, String ip, String port, int rateLimit) {
        return NO_CORE;
    }

    /** Stops the server; it never ran, so there is nothing to stop. */
    public int stop() {
        return 0;
    }
}
