package com.bralefen.info;

/**
 * H5 游戏画面上的一张本地图片，及其在画面上的锚点、大小与旋转角度
 */
public class BitmapBean {
    public String id;
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
    public float rotate;
}
