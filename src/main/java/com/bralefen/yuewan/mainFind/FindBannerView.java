/*
 * Advertising block for the discovery page. It inflates its layout and exposes five image slots
 * and their surrounding linear layout as public fields, which the caller fills and shows or hides.
 * Both constructors run initView, so the fields are set whether the view is built in code or from
 * XML.
 */
package com.bralefen.yuewan.mainFind;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

/**
 * 发现页
 */
public class FindBannerView extends RelativeLayout {

    /**
     * Assigned in initView; callers set the images on these views directly.
     */
    public SimpleDraweeView mAdvertising1, mAdvertising2, mAdvertising3, mAdvertising4, mAdvertising5;
    public LinearLayout mLinAdvertising;


    public FindBannerView(Context context) {
        super(context);
        initView(context);
    }


    public FindBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ee, this);
        mAdvertising1 = (SimpleDraweeView) findViewById(R.id.YT);

        mAdvertising2 = (SimpleDraweeView) findViewById(R.id.YU);

        mAdvertising3 = (SimpleDraweeView) findViewById(R.id.YV);

        mAdvertising4 = (SimpleDraweeView) findViewById(R.id.YW);

        mAdvertising5 = (SimpleDraweeView) findViewById(R.id.YX);

        mLinAdvertising = (LinearLayout) findViewById(R.id.vp);
    }
}
