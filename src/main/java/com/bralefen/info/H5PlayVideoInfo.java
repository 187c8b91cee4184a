package com.bralefen.info;

/**
 * H5 玩法要播放的一段礼物视频：地址与校验值、时长、循环次数与是否静音
 */
public class H5PlayVideoInfo {
    public String id;
    public String url;
    public String md5;
    public int duration;
    public int loopCount;
    public boolean mute;
}
