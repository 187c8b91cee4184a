/*
 * Shows one gift-wall slot: a non-empty URL is loaded with Fresco into the drawee view and
 * mWaitLightImg is hidden, and otherwise mWaitLightImg is shown and the drawee view is hidden.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

/**
 * 礼物墙视图
 */
public class GiftWallView extends FrameLayout {
    SimpleDraweeView simpleDraweeView;
    private ImageView mWaitLightImg;

    public GiftWallView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public GiftWallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftWallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is attached to this FrameLayout, so the returned view is this view and both
        // children can be found from it.
        View inflate = LayoutInflater.from(context).inflate(R.layout.bz, this, true);
        simpleDraweeView = (SimpleDraweeView) inflate.findViewById(R.id.bp);
        mWaitLightImg = (ImageView) findViewById(R.id.bq);
    }

    public void loadImg(String url) {
        // TextUtils.isEmpty treats both null and an empty string as no URL, which shows
        // mWaitLightImg.
        if (!TextUtils.isEmpty(url)) {
            simpleDraweeView.setVisibility(VISIBLE);
            // Only one of the two images is visible at a time, so each call switches visibility
            // before or after it loads.
            FrescoImageLoader.getInstance().loadImage(simpleDraweeView, url);
            mWaitLightImg.setVisibility(INVISIBLE);
        } else {
            mWaitLightImg.setVisibility(VISIBLE);
            simpleDraweeView.setVisibility(INVISIBLE);
        }
    }
}
