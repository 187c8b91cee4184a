package com.bralefen.info;

/**
 * H5 游戏画面上的一张本地图片
 */
public class BitmapBean {
    public String id;
    public String url;
}
