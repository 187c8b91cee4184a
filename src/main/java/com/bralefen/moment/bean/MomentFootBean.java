package com.bralefen.moment.bean;

/**
 * 精彩时刻页的尾部：整场直播的时长（秒）、观看数与点赞数
 */
public class MomentFootBean {
    public int duration;
    public int watches;
    public int praises;
}
