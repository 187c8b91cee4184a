package com.bralefen.yuewan.view.dialog;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentManager;

/**
 * A bottom dialog built in place: the caller gives the layout and binds its views, as with
 * {@link CenterDialog}.
 */
public class BottomDialog extends BaseBottomDialog {

    //** 内容布局xml */
    @LayoutRes
    private int mLayoutRes;

    //** Fragment管理器 */
    private FragmentManager mFragmentManager;

    private ViewListener mViewListener;

    public static BottomDialog create(FragmentManager fragmentManager) {
        BottomDialog dialog = new BottomDialog();
        dialog.mFragmentManager = fragmentManager;
        return dialog;
    }

    @Override
    public void bindView(View v) {
        if (mViewListener != null) {
            mViewListener.bindView(v);
        }
    }

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        mViewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(@LayoutRes int resId) {
        mLayoutRes = resId;
        return this;
    }

    public BottomDialog setCancelOutside(boolean cancel) {
        setIsCancelOutside(cancel);
        return this;
    }

    /**
     * 已设置FragmentManager时显示对话框
     */
    public BottomDialog show() {
        if (mFragmentManager != null) {
            show(mFragmentManager);
        }
        return this;
    }

    /**
     * 这里回调view，用于指定点击事件等
     */
    public interface ViewListener {
        void bindView(View view);
    }
}
