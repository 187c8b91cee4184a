package com.bralefen.imchat.model;

import com.lidroid.xutils.BaseBean;

/**
 * 私信红包规则：是否可发、是否显示入口、金额上下限与提示语
 */
public class ImRedPacketRuleBean extends BaseBean {
    public boolean is_on;
    public boolean is_show;
    public int limit_min;
    public int limit_max;
    public String toast;
    public String error_dialog;

    @Override
    public String toString() {
        return "ImRedPacketRuleBean{is_on=" + is_on + ", is_show=" + is_show + ", limit_min=" + limit_min
                + ", limit_max=" + limit_max + "}";
    }
}
