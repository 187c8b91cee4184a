package com.bralefen.bean.chat;

/**
 * 老板位上的用户: the party room's boss seat holder, as the "info" object of the seat message
 * and of the boss info request (parsed by Gson).
 */
public class BossSeatUserInfoBean {

    private String uid;
    private String cover;
    /** 剩余时间(s) */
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
