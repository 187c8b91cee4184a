package com.bralefen.imchat.newVersion;

import com.bralefen.bean.NewNobleBean;

/**
 * 会话与消息里的用户：uid、昵称、头像，以及等级、认证类型与是否神秘人
 */
public class UserBase {
    private String uid;
    private String nickname;
    private String avatar;
    public int level;
    public int verifiedType;
    public boolean isMystery;
    public boolean isAnchor;
    public NewNobleBean newNoble;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public NewNobleBean getNewNoble() {
        return newNoble;
    }

    public String getDisplayName() {
        return nickname;
    }
}
