// Stand-in for the Alibaba RTC SDK (not served by any registry here): what joining a channel takes.
package com.alivc.rtc;

public class AliRtcAuthInfo {
    public String appId;
    public String nonce;
    public String[] gslb;
    public long timestamp;
    public String token;
    public String channelId;
    public String userId;

    public void setAppId(String appId) { this.appId = appId; }
    public void setNonce(String nonce) { this.nonce = nonce; }
    public void setGslb(String[] gslb) { this.gslb = gslb; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setToken(String token) { this.token = token; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setUserId(String userId) { this.userId = userId; }
}
