package com.bralefen.bar.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The user's bar settings from HttpConstant.Bar.USER_CONFIG.
 */
public class UserConfig extends BaseBean {
    public String suid;
    public String virtual;
    public String gender;
    public String topic;
    public int wine_rate;
    public int open_video;

    public boolean isShowCamera() {
        return open_video == 1;
    }
}
