/*
 * Base PopupWindow for the live panels, either full width along the bottom or a fixed-width strip
 * sliding in from the right below the status bar, chosen once by rightSlide. The constructor
 * inflates the layout from getLayoutId, runs initViews against it, installs it as content and only
 * then sizes and styles the window from the mode-dependent getters. These overridable calls run
 * inside the superclass constructor, before any subclass field initializer or constructor body.
 */
package com.bralefen.live.pannel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DisplayUtils;

/**
 * 基础弹出框，从下面弹出或者从右侧滑出
 */
public abstract class BasePannel extends PopupWindow {
    /**面板宽度 246dp*/
    public static final int PANNEL_WIDTH_DP = 246;
    /**面板高度 232dp*/
    public static final int PANNEL_HEIGHT_DP = 232;

    /**是否向右侧弹出（左右滑动布局）*/
    protected boolean rightSlide = false;

    protected Activity activity;
    /**
     * Status bar height in right-slide mode, zero otherwise; used both as the y offset when
     * showing and as the amount cut from the full screen height.
     */
    protected int topOffset;

    public BasePannel(Activity activity, boolean rightSlide) {
        super(activity);
        this.activity = activity;
        this.rightSlide = rightSlide;
        if (rightSlide) {
            topOffset = DisplayUtils.getStatusBarHeight((Context) getActivity());
        }
        // contentView must be set before initViews so that subclass findViewById calls reach the
        // inflated views.
        this.contentView = inflateContentView(activity);
        initViews();
        setContentView(contentView);
        setupWindow();
    }

    protected void setupWindow() {
        this.setWidth(getPannelWidth());
        this.setHeight(getPannelHeight());
        // With clipping off, the window is not pulled back inside the screen bounds.
        this.setClippingEnabled(false);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(getAnimationRes());
        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(getBackgroundColorRes()));
        this.setBackgroundDrawable(dw);
    }

    protected int getBackgroundColorRes() {
        return R.color.live_popup_bg;
    }

    protected View inflateContentView(Activity activity) {
        View contentView = null;
        // A layout id of -1 skips inflation; contentView stays null and findViewById then returns
        // null for every id.
        if (getLayoutId() != -1) {
            contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        }
        return contentView;
    }

    protected abstract int getLayoutId();

    protected int getPannelWidth() {
        if (rightSlide) {
            return DisplayUtils.dip2px(PANNEL_WIDTH_DP);
        } else {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    protected int getPannelHeight() {
        if (rightSlide) {
            // Full display height minus the status bar, e.g. 1920 - 72 = 1848 px, so the right
            // panel fills the space under the status bar.
            return BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels - topOffset;
        } else {
            return DisplayUtils.dip2px(PANNEL_HEIGHT_DP);
        }
    }

    protected int getAnimationRes() {
        return rightSlide ? R.style.DialogSlideRightInOutAnimation : R.style.DataSheetAnimation;
    }

    protected Activity getActivity() {
        return activity;
    }

    private View contentView;

    protected View findViewById(int viewId) {
        if (contentView == null) {
            return null;
        } else {
            return contentView.findViewById(viewId);
        }
    }

    protected abstract void initViews();

    public void showPannel() {
        if (rightSlide) {
            this.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, topOffset);
        } else {
            this.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
