package com.bralefen.bean;

import java.util.List;

/**
 * 兴趣标签: the interest tags a new user can pick from (JSON under "interest").
 */
public class UserTagsBean {

    private List<UserTagBean> interest;

    public List<UserTagBean> getInterest() {
        return interest;
    }
}
