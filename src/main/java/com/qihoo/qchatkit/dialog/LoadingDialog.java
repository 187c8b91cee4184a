/*
 * Shows a loading indicator that uses a RefreshHeaderMum as the whole dialog content. The header
 * is created in onCreate, which runs on the first show, so show(text) calls show first and only
 * then sets the tip text and starts the refresh animation. dismiss closes the window and then
 * moves the header to its success state.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.qihoo.qchatkit.R;
import com.bralefen.views.listview.header.RefreshHeaderMum;

public class LoadingDialog extends Dialog {
    Context context;
    private int mHeight;
    public LoadingDialog(Context context,int height){
        super(context, R.style.CustomDialog);
        this.context = context;
        mHeight = height;
    }

    RefreshHeaderMum mRefreshHeaderMum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRefreshHeaderMum = new RefreshHeaderMum(context);
        mRefreshHeaderMum.setBackgroundDrawable(null);
        setContentView(mRefreshHeaderMum);
        // Only heights above 1 change the layout: for example, 240 gives a header 240 pixels tall,
        // pinned to the bottom of the screen with no dimming behind it, while 0 or 1 keep the
        // style's defaults.
        if(mHeight > 1){
            // setContentView must come first, because it attaches the header and gives it the
            // layout params edited here.
            ViewGroup.LayoutParams layoutParams = mRefreshHeaderMum.getLayoutParams();
            layoutParams.height = mHeight;
            mRefreshHeaderMum.setLayoutParams(layoutParams);
            mRefreshHeaderMum.setGravity(Gravity.CENTER);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setDimAmount(0.0f);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel){
        super.setCanceledOnTouchOutside(cancel);
    }

    public void show(String text){
        show();
        mRefreshHeaderMum.getTipsContentTv().setText(text);
        mRefreshHeaderMum.action_normal_to_refresh();
    }

    @Override
    public void show(){
        try {
            super.show();
        }catch (Exception e){

        }
    }

    @Override
    public void dismiss(){
        super.dismiss();
        // The header is null until onCreate has run, so dismissing a dialog that was never shown
        // skips the header update.
        if (mRefreshHeaderMum != null) {
            mRefreshHeaderMum.action_refresh_to_success();
        }
    }

}
