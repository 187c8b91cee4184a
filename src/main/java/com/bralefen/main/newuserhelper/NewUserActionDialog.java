/*
 * Shows the activity in a full-screen translucent dialog, using a Bitmap the caller already holds
 * instead of loading by URL. Each time the dialog appears, the image scales in from nothing with
 * an overshoot. Tapping the image dismisses the dialog and opens the bean's url in an in-app H5
 * page. A press and release on the background layout only dismisses it. The image is sized from
 * the screen width the same way in every orientation.
 */
package com.bralefen.main.newuserhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.JumpUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public class NewUserActionDialog extends Dialog implements
        DialogInterface, View.OnClickListener {
    private boolean touchStarted = false;
    private LinearLayout layout;
    private ImageView picView;


    private NewUserActionBean actionBean;
    private Activity activity;
    /**
     * Supplied by the caller. When null, the image view keeps whatever the layout gives it.
     */
    private Bitmap bitmap = null;

    public NewUserActionDialog(Activity activity, NewUserActionBean actionBean, Bitmap mbitmap) {
        super(activity, R.style.dialog_tran);
        this.activity = activity;
        this.actionBean = actionBean;
        this.bitmap = mbitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.view_newuseraction);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        initViews();
    }

    private void initViews() {
        layout = (LinearLayout) findViewById(R.id.newuseraction_layout);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN lets the matching ACTION_UP reach this listener and
                // dismiss the dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStarted = true;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (touchStarted) {
                        dismiss();
                        return true;
                    }
                }
                return false;
            }

        });
        picView = (ImageView) findViewById(R.id.newuseraction_imageview_pic);
        picView.setOnClickListener(this);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Example at density 3 on a 1080 px screen: 50 dp is 150 px, so the width is 930 and the
        // height is 930 * 1.33 = 1236.9, truncated to 1236.
        int imageWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - dpToPx(BaseApplication.getContext(), 50);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) picView
                .getLayoutParams();
        lParams.width = imageWidth;
        lParams.height = (int) (imageWidth * 1.33);
        picView.setLayoutParams(lParams);
        // Runs on every show, after the window is visible, so the pop-in animation replays each
        // time the dialog is reopened.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Scales both axes from 0 to 1 about the view's pivot, which is its centre unless
                // set otherwise.
                PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                ObjectAnimator animator = ObjectAnimator
                        .ofPropertyValuesHolder(picView, pvhx, pvhy)
                        .setDuration(500L);
                // A tension of 2 pushes the scale past 1 before it settles, within the 500 ms
                // duration.
                animator.setInterpolator(new OvershootInterpolator(2));
                animator.start();
            }
        });

        setCancelable(true);
        // Back cancels the dialog, but outside touches do not. Background taps are handled by the
        // touch listener above.
        setCanceledOnTouchOutside(false);
        if (bitmap != null) {
            picView.setImageBitmap(bitmap);
        }

    }


    @Override
    public void onClick(View v) {
        // Only the image is registered for clicks here; no close view is wired up.
        if (v.getId() == R.id.newuseraction_imageview_pic) {
            dismissDialog();
            if (actionBean != null && !TextUtils.isEmpty(actionBean.url)) {
                JumpUtils.H5Inner.create(actionBean.url).launch();
            }
        }

    }


    /**
     * 显示dialog
     */
    public void showDialog() {
        // Guards against showing an already visible dialog.
        if (!this.isShowing())
            this.show();
    }

    /**
     * 隐藏dialog
     */
    public void dismissDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 50 dp at density
     * 2.75 is 137.5, which becomes 138.
     */
    private int dpToPx(Context context, float f) {
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, f, context.getResources()
                        .getDisplayMetrics()) + 0.5);
    }
}
