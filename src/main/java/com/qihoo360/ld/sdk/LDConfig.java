package com.qihoo360.ld.sdk;

/** Stand-in of the maker's device-fingerprint SDK's settings. */
public class LDConfig {
    String appkey;
    boolean safeMode;

    public LDConfig setAppkey(String appkey) {
        this.appkey = appkey;
        return this;
    }

    public LDConfig enableSafeMode() {
        this.safeMode = true;
        return this;
    }
}
