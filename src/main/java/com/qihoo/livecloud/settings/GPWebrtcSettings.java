package com.qihoo.livecloud.settings;

/**
 * The live-cloud engines' switches (0 off, 1 on) and levels: hardware codecs, beauty and face
 * effects, the frame-rate limiter and the audio processing of the RTC engine. These are its
 * built-in values; the maker's cloud control, which could change them, is not rebuilt here.
 */
public class GPWebrtcSettings {
    private static final GPWebrtcSettings sInstance = new GPWebrtcSettings();

    public static GPWebrtcSettings getInstance() {
        return sInstance;
    }

    private int enableHwEncodeH264 = 1;
    private int enableHwDecodeH264 = 1;
    private int enableLiveHwEncodeH264 = 1;
    private int enableBeauty = 1;
    private int enableFaceU = 1;
    private int fpsLimiterType = 0;
    private int enableAec = 1;
    private int aecLevel = 2;
    private int enableCapAgc = 1;
    private int capAgcLevelDb = 3;
    private int capAgcGainDb = 9;
    private int enableCapAgcLimiter = 1;
    private int enableRenderAgc = 0;
    private int renderAgcLevelDb = 3;
    private int renderAgcGainDb = 9;
    private int enableRenderAgcLimiter = 1;
    private int enableNs = 1;
    private int nsLevel = 2;
    private int enableHighPass = 1;
    private int enableVad = 0;

    public int getEnableHwEncodeH264() { return enableHwEncodeH264; }
    public int getEnableHwDecodeH264() { return enableHwDecodeH264; }
    public int getEnableLiveHwEncodeH264() { return enableLiveHwEncodeH264; }
    public int getEnableBeauty() { return enableBeauty; }
    public int getEnableFaceU() { return enableFaceU; }
    public int getFpsLimiterType() { return fpsLimiterType; }
    public int getEnableAec() { return enableAec; }
    public int getAecLevel() { return aecLevel; }
    public int getEnableCapAgc() { return enableCapAgc; }
    public int getCapAgcLevelDb() { return capAgcLevelDb; }
    public int getCapAgcGainDb() { return capAgcGainDb; }
    public int getEnableCapAgcLimiter() { return enableCapAgcLimiter; }
    public int getEnableRenderAgc() { return enableRenderAgc; }
    public int getRenderAgcLevelDb() { return renderAgcLevelDb; }
    public int getRenderAgcGainDb() { return renderAgcGainDb; }
    public int getEnableRenderAgcLimiter() { return enableRenderAgcLimiter; }
    public int getEnableNs() { return enableNs; }
    public int getNsLevel() { return nsLevel; }
    public int getEnableHighPass() { return enableHighPass; }
    public int getEnableVad() { return enableVad; }
}
