/*
 * Carries one ranked user's uid, avatar and nickname, all strings.
 */
package com.bralefen.yuewan.party.bean;

import com.lidroid.xutils.BaseBean;

public class PartyRankBean extends BaseBean {
    public String uid, avatar, nickname;
}
