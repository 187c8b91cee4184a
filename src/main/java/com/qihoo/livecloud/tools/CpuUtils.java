package com.qihoo.livecloud.tools;

/**
 * Plain stand-in for the live-cloud SDK's native CPU-information module: init and uninit only
 * mark whether the information is held.
 */
public class CpuUtils {
    private static boolean sInited;

    public static void initCpuInfo() {
        sInited = true;
    }

    public static void uninitCpuInfo() {
        sInited = false;
    }
}
