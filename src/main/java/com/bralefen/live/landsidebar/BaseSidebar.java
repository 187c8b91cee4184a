/*
 * A PopupWindow base class that builds its content during construction and shows it against the
 * end (right) edge of the activity's decor view. The constructor runs in a fixed order:
 * createContentView, initViews, setContentView, then initPopupWindow. Subclasses change that flow
 * by overriding these hooks. Because the hooks run inside the superclass constructor, a subclass
 * field assigned in a hook must have no field initializer, or the initializer would overwrite it
 * after super returns.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;

public abstract class BaseSidebar extends PopupWindow {
    private View contentView;
    protected Activity activity;

    public BaseSidebar(Activity activity) {
        super(activity);
        this.activity = activity;

        // initViews runs before setContentView, so subclasses must find children through
        // findViewById2, which searches contentView directly.
        contentView = createContentView(activity);
        initViews();
        setContentView(contentView);
        initPopupWindow();
    }

    protected View createContentView(Activity activity) {
        // A layout id of -1 tells this method to inflate nothing and return null. Subclasses that
        // build their view in code override this method instead.
        if (getLayoutId() != -1)
            return LayoutInflater.from(activity).inflate(getLayoutId(), null);
        return null;
    }

    /**
     * 初始化popupwindow
     */
    protected void initPopupWindow() {
        setWidth(getPopupWidth());
        // The popup always spans the full height, and its width comes from getPopupWidth.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(getAnimationStyle());
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(getBackgroundColorRes())));
    }

    protected int getBackgroundColorRes() {
        return R.color.live_sidebar_bg;
    }

    /**
     * 获得该popupwindow对应的布局资源id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化view
     */
    protected abstract void initViews();

    /**
     * 获得弹窗动画风格
     */
    public int getAnimationStyle() {
        return R.style.DialogSlideRightInOutAnimation;
    }

    protected View findViewById2(int id) {
        if (contentView == null) return null;
        return contentView.findViewById(id);
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * @return 弹窗额宽度，有需要设置x可以重写
     */
    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void show() {
        showAtLocation(getActivity().getWindow().getDecorView(), Gravity.END, 0, 0);
    }

    public void show(boolean isFullscreen) {
        if (isFullscreen) {
            showAtLocation(getActivity().getWindow().getDecorView(), Gravity.END, 0, 0);
        } else {
            // When not full screen, the popup is pushed down by the status bar height, so its top
            // sits below the status bar.
            int yoff = DisplayUtils.getStatusBarHeight((Context) getActivity());
            showAtLocation(getActivity().getWindow().getDecorView(), Gravity.END, 0, yoff);
        }
    }
}
