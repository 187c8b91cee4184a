/*
 * QQ login token data: open id, access token and an absolute expiry time.
 */
package com.rallavel.lib.asocial.qq;

import android.text.TextUtils;

public class TencentQQToken {
    private String openId;
    private String accessToken;

    // 过期时间，单位毫秒
    private long expiresIn;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Turns a relative lifetime into an absolute deadline: "7200" at current time T gives T +
     * 7,200,000 ms. Empty or "0" keeps the previous value, and non-numeric text throws
     * NumberFormatException.
     */
    public void setExpiresInSeconds(String expiresInSeconds) {
        if (TextUtils.isEmpty(expiresInSeconds) || expiresInSeconds.equals("0")) {
        } else {
            // 根据过期秒数设置过期时间
            long time = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
            setExpiresIn(time);
        }
    }
}
