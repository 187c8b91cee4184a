package com.qihoo.livecloud.tools;

/**
 * Plain stand-in for the live-cloud SDK's cloud-control client (a service that is not rebuilt):
 * no configuration is fetched, so the config is an empty JSON object and every reader keeps
 * its defaults.
 */
public class CloudControlManager {
    private static final CloudControlManager sInstance = new CloudControlManager();

    private String mConfigJson = "{}";

    public static CloudControlManager getInstance() {
        return sInstance;
    }

    public String getConfigJson() {
        return mConfigJson;
    }
}
