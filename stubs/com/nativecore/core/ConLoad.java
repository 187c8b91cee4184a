// Stand-in for the nativecore context loader (not served by any registry here): a plain stand-in with no native core to load.
package com.nativecore.core;

public class ConLoad {
    private static final int NO_CORE = -1;

    /** Loads the native core from path with the given logging; returns 0 when loaded, here NO_CORE. */
    public int BeginContext(String path, int logStyle, String logPath, int logCache) {
        return NO_CORE;
    }

    public void EndLoad() {
    }
}
