/*
 * Presents LiveMoreMenu as a right-edge sidebar. Its width comes from the live_sidebar_width dimen
 * and its height equals the display height. It always opens below the status bar and uses the
 * live_more_sidebar layout. The supportMeiyan flag is only logged.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.bralefen.R;
import com.bralefen.live.LiveMoreMenu;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class LiveMoreSidebar extends LiveMoreMenu {
    public static final String TAG = "LiveMoreSidebar";

    public LiveMoreSidebar(Activity activity, LiveMoreClickListener liveClickListener,boolean supportMeiyan) {
        super(activity, liveClickListener);
        LivingLog.debug(TAG, "LiveMoreSidebar:supportMeiyan:", supportMeiyan);
    }


    @Override
    public void initPopupWindow() {
        super.initPopupWindow();
        // These are set after super.initPopupWindow, so they replace any width and height it
        // chose.
        setWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.live_sidebar_width));
        setHeight(activity.getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void show() {
        // Unlike BaseSidebar.show(), this always offsets the window by the status bar height,
        // whether or not the screen is full.
        int yoff = DisplayUtils.getStatusBarHeight((Context) getActivity());
        showAtLocation(getActivity().getWindow().getDecorView(), Gravity.END, 0, yoff);
    }


    @Override
    public int getLayoutId() {
        return R.layout.live_more_sidebar;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.DialogSlideRightInOutAnimation;
    }

}
