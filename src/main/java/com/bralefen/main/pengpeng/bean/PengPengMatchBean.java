package com.bralefen.main.pengpeng.bean;

import com.bralefen.bean.AuchorBean;

/**
 * One pengpeng match; it is valid only with its user.
 */
public class PengPengMatchBean {
    public AuchorBean user;
}
