package com.bralefen.moment.bean;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * 一场直播的精彩时刻分页：头部（主播与发布信息）、本页的小视频、尾部汇总，以及翻页用的 offset
 */
public class MomentBean extends BaseBean {
    public MomentHeadBean head;
    public ArrayList<MomentItemBean> list;
    public MomentFootBean tail;
    public String offset;
    /**
     * 1 表示还有下一页
     */
    public int more;
}
