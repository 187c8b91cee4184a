package net.qihoo.videocloud;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in of the live-cloud player's local caching proxy (a native server, not rebuilt here).
 * Without it nothing is cached ahead: a play address goes to the player unchanged.
 */
public class LocalServer {

    /** One file of the proxy's cache. */
    public static class FileCacheInfo {
        public String rid;
        public int level;
        public long fileSize;
    }

    private static boolean sEnabled;
    private static int sCacheSize;

    public static boolean initialize(Context context, String cacheDir, String deviceId, String appName,
                                     Map<String, Object> params) {
        return true;
    }

    public static void setLogLevel(int level) {
    }

    public static void setCacheSize(int size) {
        sCacheSize = size;
    }

    public static void enableCache(boolean enable) {
        sEnabled = enable;
    }

    public static String getPlayUrl(String rid, String url) {
        return url;
    }

    public static void doPrecache(String rid, String url, long size) {
    }
}
