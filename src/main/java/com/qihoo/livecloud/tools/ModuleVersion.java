package com.qihoo.livecloud.tools;

/**
 * Holds the version of the recorder module.
 */
public class ModuleVersion {
    private static String sRecorderVersion;

    public static void setRecorderVersion(String version) {
        sRecorderVersion = version;
    }
}
