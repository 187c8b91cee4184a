package com.bralefen.proom.bean;

import com.bralefen.bean.chat.BossSeatUserInfoBean;

/**
 * The room's boss seat as the big-boss request returns it: its status ("open" while it shows),
 * its rule and the user on it.
 */
public class BigBossBean {
    private String status;
    private String rule;
    private BossSeatUserInfoBean info;

    public String getStatus() {
        return status;
    }

    public String getRule() {
        return rule;
    }

    public BossSeatUserInfoBean getInfo() {
        return info;
    }
}
