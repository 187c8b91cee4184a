/*
 * Configurable center dialog built through chained setters. create stores a FragmentManager, the
 * setters fill in layout, height, dim, outside-cancel and tag, and show() adds the fragment
 * through that manager. The overridden getters pass these fields to the base class, which reads
 * them while it builds and sizes the window. Four of the values are written to the saved state and
 * restored in onCreate, and onDestroy drops the listener and manager references.
 */
package com.bralefen.yuewan.view.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import android.support.v4.app.FragmentManager;

public class CenterDialog extends BaseCenterDialog {

    //** 内容布局xml */
    @LayoutRes
    private int mLayoutRes;

    //** Fragment管理器 */
    private FragmentManager mFragmentManager;

    /**
     * Separate from the base-class field with the same name; the overridden getCancelOutside reads
     * this one, and setCancelOutside is the method that writes it.
     */
    private boolean mIsCancelOutside;

    private ViewListener mViewListener;

    private String mTag;

    //** 阴影度数 */
    private float mDimAmount;

    private int mHeight;

    /**
     * Bundle keys for the values kept across fragment recreation; the tag, listener and manager
     * are not written to the bundle.
     */
    private static final String KEY_LAYOUT_RES = "bottom_layout_res";

    private static final String KEY_HEIGHT = "bottom_height";

    private static final String KEY_DIM = "bottom_dim";

    private static final String KEY_CANCEL_OUTSIDE = "bottom_cancel_outside";

    private boolean isDestroy;

    /**
     * Seeds the fields from the base defaults: cancel-outside false, tag "base_bottom_dialog", dim
     * 0.5 and height -1, which onStart turns into wrap content.
     */
    public CenterDialog() {
        mIsCancelOutside = super.getCancelOutside();
        mTag = super.getFragmentTag();
        mDimAmount = super.getDimAmount();
        mHeight = super.getHeight();
    }

    /**
     * Entry point of the builder chain; without a manager, a later show() does nothing.
     */
    public static CenterDialog create(FragmentManager fragmentManager) {
        CenterDialog BaseMvpDialog = new CenterDialog();
        BaseMvpDialog.setFragmentManager(fragmentManager);
        return BaseMvpDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first creation, so the values from the setters stay. After
        // recreation the saved values replace them, and a missing layout key reads back as 0.
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            mHeight = savedInstanceState.getInt(KEY_HEIGHT);
            mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            mIsCancelOutside = savedInstanceState.getBoolean(KEY_CANCEL_OUTSIDE);
        }

        isDestroy = false;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
        outState.putInt(KEY_HEIGHT, mHeight);
        outState.putFloat(KEY_DIM, mDimAmount);
        outState.putBoolean(KEY_CANCEL_OUTSIDE, mIsCancelOutside);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindView(View v) {
        // Without a listener the inflated view is left unbound; onDestroy clears the listener, so
        // it has to be set again for any later binding.
        if (mViewListener != null) {
            mViewListener.bindView(v);
        }
    }

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    public CenterDialog setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    public CenterDialog setViewListener(ViewListener listener) {
        mViewListener = listener;
        return this;
    }

    public CenterDialog setLayoutRes(@LayoutRes int resId) {
        mLayoutRes = resId;
        return this;
    }

    public CenterDialog setCancelOutside(boolean cancel) {
        mIsCancelOutside = cancel;
        return this;
    }

    public CenterDialog setTag(String tag) {
        mTag = tag;
        return this;
    }

    public CenterDialog setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public CenterDialog setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * 已设置FragmentManager时显示对话框
     */
    public CenterDialog show() {
        // Goes through the base show(FragmentManager), which takes its tag from getFragmentTag, so
        // the value from setTag is used; this is returned either way so the call can end a builder
        // chain.
        if (mFragmentManager != null) {
            show(mFragmentManager);
        }
        return this;
    }

    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;

        // Releasing these references after destruction stops the fragment from keeping the
        // listener and the manager reachable.
        mViewListener = null;
        mFragmentManager = null;
    }

    /**
     * 这里回调view，用于指定点击事件等
     */
    public interface ViewListener {
        void bindView(View view);
    }

    public interface OnClickCenterListener {
        void onDismiss();
    }
}
