/*
 * Base dialog fragment that shows a full-width, title-less window placed by getGravity, with the
 * back key swallowed. onCreate sets the style. onCreateView configures the dialog, inflates
 * getLayoutRes and passes the view to bindView. onStart sizes the window from getDimAmount,
 * getHeight and getGravity. Subclasses supply the layout and the binding and may override the
 * getters, while show adds the fragment only when it is neither visible nor added.
 */
package com.bralefen.yuewan.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralefen.R;

/**
 * 类说明 居中显示的对话框基类
 */
public abstract class BaseCenterDialog extends DialogFragment {

    //** 默认的对话框阴影 */
    private static final float DEFAULT_DIM = 0.5f;

    /**
     * Default tag that show(FragmentManager) uses when a subclass keeps the base getFragmentTag.
     */
    private static final String TAG = "base_bottom_dialog";

    //** 是否外部点击取消 */
    public boolean mIsCancelOutside = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a no-title style with the cT theme; setStyle has to run before the dialog is
        // created to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The getter is read once per view creation, so a later change to the flag only affects
        // the next onCreateView.
        getDialog().setCanceledOnTouchOutside(getCancelOutside());

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming KEYCODE_BACK means the back key never dismisses the dialog; every
                // other key is left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Inflated with attachToRoot false because the dialog fragment attaches the returned view
        // itself; bindView wires it up before it is returned.
        View v = inflater.inflate(getLayoutRes(), container, false);

        bindView(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Worked example: getHeight() 600 gives a 600 px window, while the default -1 or a 0 falls
        // through to WRAP_CONTENT; the width is MATCH_PARENT in both cases.
        if (getHeight() > 0) {
            params.height = getHeight();
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.gravity = getGravity();
        window.setAttributes(params);
    }

    /**
     * 需要实现的方法，绑定点击事件等
     */
    /** Where the window stands on the screen; the bottom dialogs override it. */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Called from onCreateView with the freshly inflated layout, before the dialog window is sized
     * in onStart.
     */
    public abstract void bindView(View v);

    /**
     * 指定layout
     */
    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * 显示的Fragment的名字
     */
    public String getFragmentTag() {
        return TAG;
    }

    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    public int getHeight() {
        return -1;
    }


    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    public void setIsCancelOutside(boolean isCancelOutside) {
        mIsCancelOutside = isCancelOutside;
    }

    public void show(FragmentManager transaction) {
        show(transaction, getFragmentTag());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            //仅在未显示且未添加时add，防止重复添加
            if (!isVisible() && !isAdded()) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // commitAllowingStateLoss lets show run even after the host has saved its state,
                // where a plain commit would throw.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }
}
