/*
 * Sets up a BaseSidebar with a width taken from the link_sidebar_width dimension and a transparent
 * background. getLayoutId returns -1 and initViews adds no views.
 */
package com.prinono.zego.dialog;

import android.app.Activity;

import com.bralefen.R;
import com.bralefen.live.landsidebar.BaseSidebar;

public class LianmaiCtrlSidebar extends BaseSidebar {
    public LianmaiCtrlSidebar(Activity activity) {
        super(activity);
    }

    @Override
    public int getPopupWidth() {
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        return activity.getResources().getDimensionPixelSize(R.dimen.link_sidebar_width);
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void initViews() {

    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.transparent;
    }
}
