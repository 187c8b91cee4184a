package com.qihoo.videocloud.api;

import android.content.Context;

import net.qihoo.videocloud.LocalServer;

import java.util.Map;

/**
 * Stand-in of the live-cloud player's network and cache API, over the LocalServer stand-in: play
 * addresses pass through unchanged and the cache holds no files.
 */
public class QHVCNet {

    public static void setLogLevel(int level) {
        LocalServer.setLogLevel(level);
    }

    public static boolean startLocalServer(Context context, String cacheDir, String deviceId, String appName,
                                           Map<String, Object> params) {
        return LocalServer.initialize(context, cacheDir, deviceId, appName, params);
    }

    public static void setCacheSize(int size) {
        LocalServer.setCacheSize(size);
    }

    public static String getPlayUrl(String rid, String url, String extra, int flags, Map<String, Object> params,
                                    int level) {
        return LocalServer.getPlayUrl(rid, url);
    }

    public static LocalServer.FileCacheInfo[] getALLCacheFileInfo() {
        return new LocalServer.FileCacheInfo[0];
    }

    public static void removeCacheFile(LocalServer.FileCacheInfo[] files) {
    }
}
