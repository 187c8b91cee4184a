package com.bralefen.yuewan.minepage.authorize.bean;

import com.bralefen.yuewan.bean.ConditionBean;

import java.util.List;

/**
 * A label group of a skill's authorisation: the key its choice is sent under ("attr_value_id" for skill labels,
 * "label_value_id" for hobbies), one ("radio") or several ("checkbox") choices, and its options.
 */
public class AuthAttrBean {
    private String key;
    private String type;
    private List<ConditionBean> condition;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public List<ConditionBean> getCondition() {
        return condition;
    }
}
