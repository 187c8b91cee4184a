package com.bralefen.bean.chat;

/**
 * The user on a room's boss seat: uid, avatar and the seconds left before the seat can be taken
 * again.
 */
public class BossSeatUserInfoBean {
    private String uid;
    private String cover;
    private int count_down;

    public String getUid() {
        return uid;
    }

    public String getCover() {
        return cover;
    }

    public int getCount_down() {
        return count_down;
    }
}
