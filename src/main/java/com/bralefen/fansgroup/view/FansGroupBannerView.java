/*
 * Fans group banner built on ActivityView, with autoplay switched off after the base setup and no
 * close option.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.main.explore.activity.ActivityView;

/**
 * 粉丝团banner
 */
public class FansGroupBannerView extends ActivityView {
    public FansGroupBannerView(Context context) {
        super(context);
    }

    public FansGroupBannerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void initView() {
        super.initView();
        setAutoPlay(false);
    }

    @Override
    protected boolean isCloseable() {
        return false;
    }
}
