package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.tools.LiveCloudConfig;

/**
 * What the co-host scheduling answer gave (key, app id, carrier, server address, stream sn, token)
 * and the app's live-cloud settings, shared by the co-host engines.
 */
public class QHLiveCloudConfig {
    private static final QHLiveCloudConfig instance = new QHLiveCloudConfig();

    private String aesKey;
    private String appId;
    private String isp;
    private String mainAddr;
    private String sn;
    private String token;
    private LiveCloudConfig liveCloudConfig;

    public static QHLiveCloudConfig getInstance() {
        return instance;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getAppid() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public void setMainAddr(String mainAddr) {
        this.mainAddr = mainAddr;
    }

    public String getSN() {
        return sn;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LiveCloudConfig getLiveCloudConfig() {
        return liveCloudConfig;
    }

    public void setLiveCloudConfig(LiveCloudConfig liveCloudConfig) {
        this.liveCloudConfig = liveCloudConfig;
    }
}
