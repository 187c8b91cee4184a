package com.bralefen.payment.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The first charge reply: a non-empty url is the first charge page to open.
 */
public class FirstPayJudgeBean extends BaseBean {

    public String url;
}
