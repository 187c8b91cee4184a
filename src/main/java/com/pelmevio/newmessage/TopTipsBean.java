package com.pelmevio.newmessage;

import com.lidroid.xutils.BaseBean;

/**
 * The tip shown over the message list; an empty msg_tab hides the bar.
 */
public class TopTipsBean extends BaseBean {
    private String msg_tab;

    public String getMsg_tab() {
        return msg_tab;
    }
}
