package com.qihoo.livecloud.tools;

/** The ids and signature of one live-cloud session (business, channel, session, user, stream). */
public class LiveCloudConfig {
    private String bid;
    private String cid;
    private String mid;
    private String net;
    private String sid;
    private String sign;
    private String sn;
    private String ts;
    private String uid;
    private String ver;

    public String getBid() { return bid; }
    public void setBid(String bid) { this.bid = bid; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getNet() { return net; }
    public void setNet(String net) { this.net = net; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getTs() { return ts; }
    public void setTs(String ts) { this.ts = ts; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }

    @Override
    public String toString() {
        return "LiveCloudConfig{bid=" + bid + ", cid=" + cid + ", sid=" + sid + ", uid=" + uid + ", sn=" + sn
                + ", net=" + net + ", ver=" + ver + "}";
    }
}
