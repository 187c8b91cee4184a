package com.qihoo.livecloud.sdk;

/** The live-cloud SDK's entry: it keeps the settings that the app starts it with. */
public class QHVCSdk {
    private static final QHVCSdk sInstance = new QHVCSdk();
    private volatile QHVCSdkConfig mConfig;

    public static QHVCSdk getInstance() {
        return sInstance;
    }

    public void init(QHVCSdkConfig config) {
        mConfig = config;
    }

    public QHVCSdkConfig getConfig() {
        return mConfig;
    }

    public void destroy() {
        mConfig = null;
    }
}
