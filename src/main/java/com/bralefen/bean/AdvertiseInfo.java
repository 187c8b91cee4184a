package com.bralefen.bean;

/**
 * The launch screen's advert: its image, the time it shows in and where a click on it jumps.
 */
public class AdvertiseInfo {
    public String img;
    public String start_time;
    public String end_time;
    public JumpDataBean jump_data;

    public static class JumpDataBean {
        public String type;
        public DataBean data;

        public static class DataBean {
            public String url;
            public String screen_type;
            public String page_property;
            public String ratio;
            public String height;
            public boolean is_hidden_toolbar;
            public String liveid;
            public String cover;
        }
    }
}
