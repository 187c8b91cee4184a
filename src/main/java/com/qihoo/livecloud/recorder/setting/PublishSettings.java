package com.qihoo.livecloud.recorder.setting;

/** Where a live recording session goes: the push address or an MP4 file, and how often it retries. */
public class PublishSettings implements BaseSettings {
    private String sid;
    private String rtmpPushAddr;
    private String mp4FileName;
    private int mp4Optimize;
    private int onlyToFile;
    private int max_retry;
    private int retry_maxTime;

    public void setSid(String sid) { this.sid = sid; }
    public void setRtmpPushAddr(String rtmpPushAddr) { this.rtmpPushAddr = rtmpPushAddr; }
    public void setMp4FileName(String mp4FileName) { this.mp4FileName = mp4FileName; }
    public void setMp4Optimize(int mp4Optimize) { this.mp4Optimize = mp4Optimize; }
    public int getOnlyToFile() { return onlyToFile; }
    public void setOnlyToFile(int onlyToFile) { this.onlyToFile = onlyToFile; }
    public void setMax_retry(int max_retry) { this.max_retry = max_retry; }
    public void setRetry_maxTime(int retry_maxTime) { this.retry_maxTime = retry_maxTime; }

    @Override
    public String toString() {
        return "PublishSettings{" + "sid=" + sid + ", " + "rtmpPushAddr=" + rtmpPushAddr + ", " + "mp4FileName=" + mp4FileName + ", " + "mp4Optimize=" + mp4Optimize + ", " + "onlyToFile=" + onlyToFile + ", " + "max_retry=" + max_retry + ", " + "retry_maxTime=" + retry_maxTime + "}";
    }
}
