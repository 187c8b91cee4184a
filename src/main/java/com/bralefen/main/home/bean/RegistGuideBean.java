package com.bralefen.main.home.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The page that invites a visitor to sign up.
 */
public class RegistGuideBean extends BaseBean {
    public String url;
}
