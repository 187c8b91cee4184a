/*
 * Binds each LiveMiniGameBean to one row, loading its icon through the shared Fresco loader into a
 * rounded image view and writing its name into the row's text view.
 */
package com.bralefen.yuewan.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.detail.refactor.dialog.LiveMiniGameBean;
import com.bralefen.views.RoundedImageView;

public class RoomBottomGameAdapter extends BaseQuickAdapter<LiveMiniGameBean, BaseViewHolder> {

    public RoomBottomGameAdapter() {
        super(R.layout.hi);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveMiniGameBean item) {
        // The view under R.id.sp in layout R.layout.hi has to be a RoundedImageView, or the
        // generic getView cast fails at runtime.
        RoundedImageView imageView = helper.getView(R.id.sp);
        FrescoImageLoader.getInstance().loadImage(imageView,item.getIcon());
        helper.setText(R.id.AD,item.getName());
    }
}
