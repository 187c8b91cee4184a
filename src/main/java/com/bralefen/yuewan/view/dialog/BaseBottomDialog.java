package com.bralefen.yuewan.view.dialog;

import android.view.Gravity;

/**
 * 类说明 底部显示的对话框基类: BaseCenterDialog's window, at the bottom of the screen.
 */
public abstract class BaseBottomDialog extends BaseCenterDialog {

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
