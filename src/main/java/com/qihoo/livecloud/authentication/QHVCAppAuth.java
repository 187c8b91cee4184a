package com.qihoo.livecloud.authentication;

/**
 * Plain stand-in for the live-cloud SDK's app authorization (a licence service, not rebuilt):
 * it always refuses, so the status is never 1 (authorized).
 */
public class QHVCAppAuth {
    private static final QHVCAppAuth sInstance = new QHVCAppAuth();

    public static QHVCAppAuth getInstance() {
        return sInstance;
    }

    public int getAuthStatus() {
        return 0;
    }
}
