package com.bralefen.picturecreate.view;

import android.view.View;

import com.bralefen.picturecreate.manager.PhotoItem;

/**
 * 相册格子的点击：选中角标、图片预览与视频
 */
public interface ViewClickListener {
    void onItemSelectToggle(View clickedView, PhotoItem item);

    void onItemPreview(View clickedView, PhotoItem item);

    void onItemVideoClick(View clickedView, PhotoItem item);
}
