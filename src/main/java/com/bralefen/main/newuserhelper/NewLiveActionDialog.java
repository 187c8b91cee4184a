/*
 * Shows the activity image in a full-screen translucent dialog, loading it by URL through Fresco.
 * The picture box is sized from the screen width, with a shorter, wider-than-tall box in
 * landscape. Tapping the image dismisses the dialog and opens the bean's url in an in-app H5 page.
 * The close view, or a press and release on the background layout, only dismisses it. Views are
 * created in onCreate, so they exist only after the dialog is first shown.
 */
package com.bralefen.main.newuserhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.Utils;

public class NewLiveActionDialog extends Dialog implements
        DialogInterface, View.OnClickListener {
    /**
     * Set on ACTION_DOWN over the background layout, so an ACTION_UP there dismisses only after a
     * press was seen by this listener.
     */
    private boolean touchStarted = false;
    private LinearLayout layout;
    private RelativeLayout imageLayout;
    private SimpleDraweeView picView;


    private NewUserActionBean actionBean;
    private Activity activity;


    private String sourceFrom;
    private String sourceTag;


    public NewLiveActionDialog(Activity activity, NewUserActionBean actionBean) {
        super(activity, R.style.dialog_tran);
        this.activity = activity;
        this.actionBean = actionBean;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog window stay independent of the soft keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.view_newliveaction);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Filling the screen lets the background layout catch taps around the image.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        initViews();
    }

    private void initViews() {
        View closeView = findViewById(R.id.layout_close);
        closeView.setOnClickListener(this);

        layout = (LinearLayout) findViewById(R.id.newliveaction_layout);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStarted = true;
                    // Consuming ACTION_DOWN is what makes the later ACTION_UP reach this listener.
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
        imageLayout = (RelativeLayout) findViewById(R.id.newliveaction_imageview_layout);
        picView = (SimpleDraweeView) findViewById(R.id.newliveaction_imageview_pic);
        picView.setOnClickListener(this);

        // With a null bean the image view stays empty but is still sized below.
        if (actionBean != null) {
            FrescoImageLoader.getInstance().loadImage(picView, actionBean.image);
        }
        // Example, if dpToPx(50f) gives 150 on a 1080 px screen: imageWidth is 930, and height is
        // 930 * 1.33 = 1236.9, truncated to 1236. In landscape the width becomes 930 * 3 / 4 = 697
        // and the height 930.
        int screenWidth = DisplayUtils.getScreenWidth();
        int imageWidth = screenWidth - DisplayUtils.dpToPx(50f);
        int width = imageWidth;
        int height = (int) (imageWidth * 1.33);
        if (Utils.isLandscape(activity)) {
            width = imageWidth * 3 / 4;
            height = imageWidth;
        }
        // The casts require the layout file to put these views inside a LinearLayout and a
        // RelativeLayout. Both the container and the image get the same size.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imageLayout
                .getLayoutParams();
        lParams.width = width;
        lParams.height = height;
        imageLayout.setLayoutParams(lParams);

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) picView.getLayoutParams();
        imageParams.width = width;
        imageParams.height = height;
        picView.setLayoutParams(imageParams);
        setCancelable(true);
        // Back cancels the dialog, but outside touches do not. The window fills the screen, so
        // background taps are handled by the touch listener instead.
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.newliveaction_imageview_pic) {
            // Dismisses before launching, so the dialog is gone when the H5 page opens.
            dismissDialog();
            if (actionBean != null && !TextUtils.isEmpty(actionBean.url)) {
                // The H5 page reads only its url, so sourceTag and sourceFrom are not passed on.
                JumpUtils.H5Inner.create(actionBean.url).launch();
            }
        } else if (v.getId() == R.id.layout_close) {

            dismissDialog();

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


    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();

    }


}
