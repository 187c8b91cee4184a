/*
 * Describes a recommended channel: its label icon, lock position and liveid beside the commented
 * fields. link_in_user lists linked-in users, each with a uid, avatar and nickname.
 */
package com.bralefen.yuewan.party.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PartyRecomendBean extends BaseBean {
    //房间id
    public String prid;
    //频道名称
    public String prname;
    public String label_icon;
    public int lock_position;
    //频道背景图
    public String cover;
    //频道主昵称
    public String nickname;
    public String liveid;
    public List<RecomendUser> link_in_user;

    public static class RecomendUser {
        public String uid;
        public String avatar;
        public String nickname;
    }
}
