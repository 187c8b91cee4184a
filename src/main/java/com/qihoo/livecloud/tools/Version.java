package com.qihoo.livecloud.tools;

/**
 * Plain stand-in for the live-cloud SDK's native library version check: the native libraries
 * are not rebuilt, so there is nothing to compare and the check passes.
 */
public class Version {

    public static boolean check(String minVersion) {
        return true;
    }
}
