package com.qihoo.livecloud.tools;

/**
 * The addresses that a scheduling answer gives for a stream.
 */
public class ServerAddrs {
    private int proto;
    private String sn;
    private String appKey;
    private String mainAddr;
    private String encodeType;
    private String aesKey;
    private String appID;
    private String isp;
    private String token;

    public int getProto() {
        return proto;
    }

    public String getSn() {
        return sn;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getAppID() {
        return appID;
    }

    public String getIsp() {
        return isp;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "ServerAddrs{proto=" + proto + ", sn=" + sn + ", appKey=" + appKey + ", mainAddr=" + mainAddr
                + ", encodeType=" + encodeType + "}";
    }
}
