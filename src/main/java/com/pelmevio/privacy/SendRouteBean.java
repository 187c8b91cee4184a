package com.pelmevio.privacy;

import com.bralefen.bean.CommonJumpData;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Jumps the server schedules after the home opens: each is taken time seconds later.
 */
public class SendRouteBean extends BaseBean {
    public List<ListBean> list;

    public static class ListBean {
        public long time;
        public CommonJumpData jump_data;
    }
}
