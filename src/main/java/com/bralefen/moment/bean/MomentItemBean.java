package com.bralefen.moment.bean;

/**
 * 一段精彩时刻小视频
 */
public class MomentItemBean {
    public String videoid;
    public String uid;
    public String avatar;
    public String cover;
    /**
     * 1 表示最佳时刻
     */
    public int is_best;
    /**
     * 录制时间，毫秒
     */
    public long recordtime;
    public int watches;
    public int praises;

    @Override
    public String toString() {
        return "MomentItemBean{videoid='" + videoid + "', uid='" + uid + "', recordtime=" + recordtime + "}";
    }
}
