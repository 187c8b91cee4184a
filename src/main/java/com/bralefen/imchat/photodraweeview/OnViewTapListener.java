package com.bralefen.imchat.photodraweeview;

import android.view.View;

/**
 * 点了一下大图
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
