package com.bralefen.main.pengpeng.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The user's own pengpeng card: the intro video, empty when none was recorded, and its cover.
 */
public class PengPengMyInfoBean extends BaseBean {

    public Info info = new Info();

    public static class Info {
        public String video;
        public String image;
        public int width;
        public int height;
    }
}
