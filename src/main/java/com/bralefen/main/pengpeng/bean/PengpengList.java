package com.bralefen.main.pengpeng.bean;

import com.lidroid.xutils.BaseBean;

/**
 * One page of the pengpeng list; offset asks for the next page while more is true.
 */
public class PengpengList extends BaseBean {
    public boolean more;
    public String offset;
}
