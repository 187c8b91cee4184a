package com.bralefen.yuewan.bean;

import com.bralefen.bean.NewNobleBean;

/**
 * One entry of a party room's contribution rank: the user's avatar and noble privileges.
 */
public class RankRoomBean {
    public String uid;
    public String avatar;
    public NewNobleBean new_noble;

    public String getAvatar() {
        return avatar;
    }
}
