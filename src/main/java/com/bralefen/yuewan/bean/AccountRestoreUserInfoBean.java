/*
 * Carries a user's uid, avatar and nickname as public fields on a BaseBean.
 */
package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

public class AccountRestoreUserInfoBean extends BaseBean {

    public String uid;
    public String avatar;
    public String nickname;
}
