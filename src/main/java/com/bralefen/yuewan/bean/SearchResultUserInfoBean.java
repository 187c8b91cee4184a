package com.bralefen.yuewan.bean;

import com.bralefen.bean.NewNobleBean;

/**
 * A user found by a search: who it is, the pretty number, the noble rank, and the room the user is linked in.
 */
public class SearchResultUserInfoBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String beautiful_number;
    private NewNobleBean new_noble;
    private boolean is_linking;
    private String liveid;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBeautiful_number() {
        return beautiful_number;
    }

    public NewNobleBean getNew_noble() {
        return new_noble;
    }

    public boolean isIs_linking() {
        return is_linking;
    }

    public String getLiveid() {
        return liveid;
    }
}
