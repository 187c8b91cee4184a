package com.bralefen.info;

/**
 * H5 玩法要播放的一段礼物视频：地址与校验值、本地文件、格式（h264 或 webm）、时长、循环次数、
 * 是否静音、播放状态（5 为播完）与回给 H5 的回调名
 */
public class H5PlayVideoInfo {
    public String id;
    public String url;
    public String md5;
    public String localPath;
    public String type;
    public int duration;
    public int loopCount;
    public boolean mute;
    public int state;
    public String callback;
}
