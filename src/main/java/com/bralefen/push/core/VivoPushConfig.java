package com.bralefen.push.core;

/**
 * Vivo 推送的注册参数：应用的 appId 与 appSecret；regId 为注册成功后厂商下发的 id，构建时为空
 */
public class VivoPushConfig {
    private final String regId;
    private final String appId;
    private final String appSecret;

    public VivoPushConfig(String regId, String appId, String appSecret) {
        this.regId = regId;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
