package com.bralefen.main.media.gallery;

import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

/**
 * One gallery cell: the thumbnail, the pick number (empty when not picked) and, for a video, its
 * length in seconds.
 */
public class GalleryItemHolder extends ItemViewHolder<LocalMediaData> {
    private SimpleDraweeView thumbView;
    private TextView selectView;
    private TextView durationView;
    private int position;

    @Override
    public int getLayoutId() {
        return R.layout.gallery_item;
    }

    @Override
    public void onCreate(int viewType) {
        thumbView = findViewById(R.id.gallery_item_thumb);
        selectView = findViewById(R.id.gallery_item_select);
        durationView = findViewById(R.id.gallery_item_duration);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() instanceof GalleryImageItemListener) {
                    ((GalleryImageItemListener) getListener()).onItemSelect(position, getItem());
                }
            }
        });
    }

    @Override
    public void onSetValues(LocalMediaData item, PositionInfo positionInfo) {
        position = positionInfo.getPosition();
        String thumb = item.isVideo() && item.isVideoThumbExist() ? item.thumb : item.path;
        FrescoImageLoader.getInstance().loadImage(thumbView, FrescoImageLoader.addFileScheme(thumb));
        selectView.setSelected(item.selectIndex > 0);
        selectView.setText(item.selectIndex > 0 ? String.valueOf(item.selectIndex) : "");
        durationView.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        durationView.setText(item.duration / 1000 + "s");
    }
}
