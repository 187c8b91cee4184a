package com.pelmevio.privacy;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Messages the current user sent: each names its receiver and its text.
 */
public class ReceiveMsgBean extends BaseBean {
    public List<ListBean> list;

    public static class ListBean {
        public String receiver_uid;
        public String receiver_nickname;
        public String receiver_avatar;
        public String content;
    }
}
