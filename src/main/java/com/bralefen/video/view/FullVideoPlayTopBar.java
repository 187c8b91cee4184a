package com.bralefen.video.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.R;

/**
 * 全屏视频点播topbar
 */
public class FullVideoPlayTopBar extends VideoDetailTopBar {

    public static final String TAG4 = "FullVideoPlayTopBar";

    public FullVideoPlayTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For the full-screen bar, a refresh only requests a new layout.
     */
    protected void refreshTopBar() {
        requestLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fullvideo_detail_top_bar;
    }

}
