/*
 * Shows a full-screen loading overlay that the user cannot close: it uses the loading_no_bg_dialog
 * style and the dialog_loading_no_bg layout, turns off cancel on outside touch and ignores the
 * back key. The layout and view lookup happen in the constructor, so the setters work before or
 * after show(). Each setter is skipped when loading_no_bg_view is missing.
 */
package com.bralefen.party.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.views.common.BlackBGViewLoading;

public class LoadingNoBgDialog extends Dialog implements View.OnClickListener {
    private BlackBGViewLoading loadingView;
    private View contentView;

    public LoadingNoBgDialog(Context context) {
        super(context, R.style.loading_no_bg_dialog);
        initView();
    }

    public LoadingNoBgDialog(Context context, boolean isVertical) {
        super(context, R.style.loading_no_bg_dialog);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
        // Width and height both become MATCH_PARENT. setAttributes applies the edited params to
        // the window.
        dialogParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度为满屏
        dialogParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(dialogParams);
    }




    public void initView() {
        setContentView(R.layout.dialog_loading_no_bg);
        loadingView = (BlackBGViewLoading) findViewById(R.id.loading_no_bg_view);
        // With outside touches disabled here and onBackPressed left empty, closing the dialog is
        // left to code that calls dismiss().
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Exceptions from super.show() are swallowed, so a show that fails leaves the dialog
        // hidden without crashing the caller.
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

    public void setLoadingText(String text) {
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
     * The int is passed unchanged to the loading view's setImageIconVisible.
     */
    public void setImageIconVisible(int visibility) {
        if (loadingView != null) {
            loadingView.setImageIconVisible(visibility);
        }
    }

    public void setNoBg() {
        if (loadingView != null) {
            loadingView.setNoBg();
        }
    }

    /**
     * Empty body: pressing back neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
