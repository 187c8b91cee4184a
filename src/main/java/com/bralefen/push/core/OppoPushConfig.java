package com.bralefen.push.core;

/**
 * Oppo 推送的注册参数：应用的 appKey 与 appSecret；regId 为注册成功后厂商下发的 id，构建时为空
 */
public class OppoPushConfig {
    private final String regId;
    private final String appKey;
    private final String appSecret;

    public OppoPushConfig(String regId, String appKey, String appSecret) {
        this.regId = regId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
