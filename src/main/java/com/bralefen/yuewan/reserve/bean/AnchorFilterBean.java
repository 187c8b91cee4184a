package com.bralefen.yuewan.reserve.bean;

import com.bralefen.yuewan.bean.ConditionBean;

import java.util.List;

/**
 * One filter group of the anchor list: the key it is sent under, its title, whether one ("radio") or several
 * ("checkbox") options may be chosen, and its options.
 */
public class AnchorFilterBean {
    private String key;
    private String desc;
    private String type;
    private List<ConditionBean> condition;

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public List<ConditionBean> getCondition() {
        return condition;
    }
}
