package com.bralefen.moment.bean;

import com.bralefen.bean.AuchorBean;

/**
 * 精彩时刻页的头部：主播、发布时间（yyyy-MM-dd HH:mm:ss）、地点与小视频数
 */
public class MomentHeadBean {
    public AuchorBean userInfo;
    public String publishtime;
    public String location;
    public int smallvideos;
}
