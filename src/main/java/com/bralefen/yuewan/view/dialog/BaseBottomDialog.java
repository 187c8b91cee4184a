package com.bralefen.yuewan.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.R;

/**
 * 类说明 底部弹出的对话框基类, the bottom counterpart of {@link BaseCenterDialog}: full width,
 * at the bottom of the screen.
 */
public abstract class BaseBottomDialog extends DialogFragment {

    //** 默认的对话框阴影 */
    private static final float DEFAULT_DIM = 0.5f;

    private static final String TAG = "base_bottom_dialog";

    //** 是否外部点击取消 */
    public boolean mIsCancelOutside = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        View v = inflater.inflate(getLayoutRes(), container, false);
        bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = DEFAULT_DIM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * 需要实现的方法，绑定点击事件等
     */
    public abstract void bindView(View v);

    /**
     * 指定layout
     */
    @LayoutRes
    public abstract int getLayoutRes();

    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    public void setIsCancelOutside(boolean isCancelOutside) {
        mIsCancelOutside = isCancelOutside;
    }

    public void show(FragmentManager manager) {
        try {
            //仅在未显示且未添加时add，防止重复添加
            if (!isVisible() && !isAdded()) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }
}
