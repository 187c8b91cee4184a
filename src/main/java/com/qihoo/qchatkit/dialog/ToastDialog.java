/*
 * Shows a short status popup whose layout depends on an integer mode fixed at construction: 55 and
 * 57 each select their own layout, and every other value shares a layout with both an image and a
 * text. init looks up only the views that the chosen layout has, so textView or imageView stays
 * null depending on the mode. setImageView can replace the image and, for modes 53 and 57, start
 * its frame animation, which dismiss stops again.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class ToastDialog extends Dialog {
    private Context context;
    private int mode;
    private final Handler myHandler = new Handler();

    private TextView textView;
    private ImageView imageView;
    private String content;
    private AnimationDrawable drawable;
    private int imageResId;

    /**
     * Leaves mode at 0, which takes the default layout with both an image and a text.
     */
    public ToastDialog(@NonNull Context context) {
        super(context, R.style.ToastDialog);
        this.context = context;
        resetStyle();
    }

    public ToastDialog(@NonNull Context context, int mode) {
        super(context, R.style.ToastDialog);
        // mode must be assigned before resetStyle, because the choice of layout reads it.
        this.mode=mode;
        this.context = context;
        resetStyle();
    }

    /**
     * 动态重设dialog的样式
     */
    public void resetStyle() {
        if (55 == mode) {
            setContentView(R.layout.lay_toast_dialog_fail);
        } else if(57 == mode) {
            setContentView(R.layout.lay_toast_no_net_dialog);
        }
        else{
            setContentView(R.layout.lay_toast_dialog);
        }
        init();
    }

    /**
     * Mode 55 finds only textView and mode 57 only imageView, so callers must use only setContent
     * and hideText, or only setImageView, to match the mode.
     */
    private void init() {
        if (55 == mode) {
            textView = (TextView) findViewById(R.id.dialog_publish_content_fail);
        } else if(57 == mode) {
            imageView = (ImageView) findViewById(R.id.dialog_no_net_image);
        }else{
            imageView = (ImageView) findViewById(R.id.dialog_publish_image);
            textView = (TextView) findViewById(R.id.dialog_publish_content);
        }
    }

    public void setContent(String content) {
        this.content = content;
        // Null or empty text keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(content)) {
            textView.setText(content);
        }

    }

    public void setImageView(int imageResId, int mode) {
        // Overwrites the mode given at construction without rebuilding the layout; the new value
        // only decides whether an animation is started here and stopped in dismiss.
        this.mode = mode;
        this.imageResId = imageResId;
        // A resource id of 0 keeps the layout's own image, for example one already defined as an
        // animation.
        if(imageResId != 0){
            imageView.setImageResource(imageResId);
        }

        // modes 53 and 57 show an animated image
        if (mode == 53||mode ==57) {
            // The cast needs the current image to be an AnimationDrawable, such as one loaded from
            // an animation-list resource.
            drawable = (AnimationDrawable) imageView.getDrawable();
            drawable.start();
        }
    }

    public void hideText() {
        textView.setVisibility(View.GONE);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        // Stops the animation started by setImageView. It uses the mode last passed there, and
        // does nothing when no animation has been started yet.
        if ((mode == 53 || mode ==57) && drawable != null) {
            drawable.stop();
        }
        super.dismiss();
    }
}
