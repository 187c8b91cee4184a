package com.bralefen.me.bean;

import com.bralefen.finish.bean.LiveAchievChartBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The anchor's achievement summary: the radar chart, live time in seconds, totals, the score and
 * the share of anchors beaten (rank).
 */
public class AchiveBean extends BaseBean {

    public List<LiveAchievChartBean> chart;
    public long duration;
    public long watches;
    public long praises;
    public long beans;
    public String score;
    public String rank;
}
