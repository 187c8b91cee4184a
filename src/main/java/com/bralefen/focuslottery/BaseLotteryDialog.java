/*
 * Base for lottery dialogs pinned to the bottom of the screen. Subclasses supply a layout and an
 * initViews hook, and may override the size and animation getters that onCreate reads.
 */
package com.bralefen.focuslottery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

/**
 * 抽奖基类弹窗
 */
public abstract class BaseLotteryDialog extends Dialog {

    public BaseLotteryDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
        // getLayoutId and initViews run inside this constructor, before a subclass's own field
        // initializers. A subclass field given an initializer would therefore overwrite what
        // initViews assigned to it.
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);
        initViews();
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when the dialog is first created for showing, so the size and animation getters are
        // read at that point rather than in the constructor.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the window to full width, pinned to the bottom, with a height of 320dp unless
        // the dialog gives its own size.
        lp.height = getDialogHeight();
        lp.width = getDialogWidth();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = getAnimationStyle();
        window.setAttributes(lp);
        // Keeps the keyboard hidden on open and pans the window instead of resizing it when the
        // keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    protected int getWindowHeight() {
        return DisplayUtils.dp2px(320.0F);
    }

    protected int getWindowAnimation() {
        return R.style.cV;
    }

    /**
     * Two override levels: replacing getWindowHeight or getWindowAnimation changes the default,
     * while replacing getDialogHeight or getAnimationStyle bypasses it.
     */
    protected int getDialogHeight() {
        return getWindowHeight();
    }

    protected int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getAnimationStyle() {
        return getWindowAnimation();
    }

}
