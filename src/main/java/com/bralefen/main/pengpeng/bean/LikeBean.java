package com.bralefen.main.pengpeng.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The answer to a pengpeng like; callers use only its envelope.
 */
public class LikeBean extends BaseBean {
}
