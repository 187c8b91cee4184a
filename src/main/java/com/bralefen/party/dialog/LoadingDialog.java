package com.bralefen.party.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralefen.baseui.R;
import com.bralefen.views.common.BlackBGViewLoading;

public class LoadingDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private BlackBGViewLoading loadingView;
    private View contentView;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        initView();
    }

    public LoadingDialog(Context context, boolean isVertical) {
        super(context, R.style.loading_dialog);
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on first show, after the constructor has already set the content view, and
        // stretches the window to fill the screen in both directions.
        WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
        dialogParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度为满屏
        dialogParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(dialogParams);
    }




    /**
     * Both constructors call this, so loadingView is looked up before any setter can run. The
     * setters still do nothing when the layout has no loading_view.
     */
    public void initView() {
        setContentView(R.layout.dialog_loading);
        loadingView = (BlackBGViewLoading) findViewById(R.id.loading_view);
    }

    @Override
    public void show() {
        // Any exception from showing is swallowed, so the dialog just stays hidden and the caller
        // is not told.
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onClick(View v) {
    }

    public void clearLoadingText() {
        if (loadingView != null) {
            loadingView.removeLoadingText();
        }
    }

    public void setMessage(String text) {
        if (loadingView == null) {
            return;
        }
        loadingView.setLoadingText(text);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (loadingView != null) {
            loadingView.setProgressDrawable(drawable);
        }
    }


    /**
     * Shows the icon in place of the progress spinner.
     */
    public void setIcon(int resId) {
        if (loadingView != null) {
            loadingView.setImageIconVisible(resId);
        }
    }

    public void setNoBg() {
        if (loadingView != null) {
            loadingView.setNoBg();
        }
    }
}
