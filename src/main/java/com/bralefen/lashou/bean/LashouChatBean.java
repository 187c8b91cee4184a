package com.bralefen.lashou.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Display data for one activity chat item: title lines, red tag text, body, jump url and icons.
 */
public class LashouChatBean implements Serializable {
    public String title;
    /**
     * 子标题
     */
    public String subtitle;
    /**
     * 红色的文案
     */
    public String tag;
    /**
     * 正文信息
     */
    public String text;
    /**
     * 跳转的地址
     */
    public  String url;

    /**
     * 贵族id, and where its left and right bubble pngs are stored
     */
    public String id;

    public String leftPath;

    public String rightPath;

    public Drawable leftIcon;

    public Drawable rightIcon;


}
