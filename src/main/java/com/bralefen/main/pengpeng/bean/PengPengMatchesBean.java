package com.bralefen.main.pengpeng.bean;

import com.lidroid.xutils.BaseBean;

/**
 * A page of the user's pengpeng matches; callers use only its envelope.
 */
public class PengPengMatchesBean extends BaseBean {
}
