package com.bralefen.main.square.question.bean;

import com.bralefen.main.home.bean.CardInfo;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The banners of a page and how many seconds each shows before the next.
 */
public class BannerBean extends BaseBean {

    private List<CardInfo> list;
    private int rotation_time;

    public List<CardInfo> getList() {
        return list;
    }

    public int getRotation_time() {
        return rotation_time;
    }
}
