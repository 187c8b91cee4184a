package com.prinono.zego.lianmaipk.bean;

import java.io.Serializable;

/**
 * @ClassName LianmaiPkInvitedInfoBean
 * @Description 连麦PK邀请的信息Bean对象
 */
public class LianmaiPkInvitedInfoBean implements Serializable {
    /**
     * 邀请者的uid
     */
    public String uid;
    /**
     * 邀请者的昵称
     */
    public String nickname;
    /**
     * 邀请者的头像url
     */
    public String avatarUrl;
    /**
     * PK战题
     */
    public String theme;
    /**
     * PK惩罚
     */
    public String punishment;
    /**
     * 胜方拿走败方礼物收益的百分比
     * 为空或为0时不显示收益
     */
    public String bonusRate;
    /**
     * 邀请类型，2：约战PK；其他：好友PK
     */
    public int inviteType;
}
