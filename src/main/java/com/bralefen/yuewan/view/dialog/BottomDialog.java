package com.bralefen.yuewan.view.dialog;

import android.view.Gravity;

import androidx.annotation.LayoutRes;
import android.support.v4.app.FragmentManager;

/**
 * CenterDialog at the bottom of the screen; its setters answer a BottomDialog so that calls chain.
 */
public class BottomDialog extends CenterDialog {

    public static BottomDialog create(FragmentManager fragmentManager) {
        BottomDialog dialog = new BottomDialog();
        dialog.setFragmentManager(fragmentManager);
        return dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public BottomDialog setFragmentManager(FragmentManager fragmentManager) {
        super.setFragmentManager(fragmentManager);
        return this;
    }

    @Override
    public BottomDialog setViewListener(ViewListener listener) {
        super.setViewListener(listener);
        return this;
    }

    @Override
    public BottomDialog setLayoutRes(@LayoutRes int resId) {
        super.setLayoutRes(resId);
        return this;
    }

    @Override
    public BottomDialog setCancelOutside(boolean cancel) {
        super.setCancelOutside(cancel);
        return this;
    }

    @Override
    public BottomDialog setTag(String tag) {
        super.setTag(tag);
        return this;
    }

    @Override
    public BottomDialog setDimAmount(float dimAmount) {
        super.setDimAmount(dimAmount);
        return this;
    }

    @Override
    public BottomDialog setHeight(int height) {
        super.setHeight(height);
        return this;
    }

    @Override
    public BottomDialog show() {
        super.show();
        return this;
    }
}
