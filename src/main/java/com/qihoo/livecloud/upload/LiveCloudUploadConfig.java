package com.qihoo.livecloud.upload;

/** Who uploads: user, session, channel, app version, network and machine. */
public class LiveCloudUploadConfig {
    private String uid;
    private String sid;
    private String cid;
    private String ver;
    private String net;
    private String mid;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public String getNet() { return net; }
    public void setNet(String net) { this.net = net; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
}
