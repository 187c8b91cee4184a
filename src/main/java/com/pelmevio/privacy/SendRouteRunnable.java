package com.pelmevio.privacy;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;

/**
 * Takes one scheduled jump of SendRouteBean when the home's handler runs it.
 */
public class SendRouteRunnable implements Runnable {
    private final SendRouteBean.ListBean listBean;

    public SendRouteRunnable(SendRouteBean.ListBean listBean) {
        this.listBean = listBean;
    }

    @Override
    public void run() {
        CommonJumpData jumpData = listBean.jump_data;
        if (jumpData != null) {
            CommonJumpUtils.getInstance().jump(BaseApplication.getInstance(), jumpData);
        }
    }
}
