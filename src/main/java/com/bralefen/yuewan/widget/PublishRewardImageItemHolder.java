/*
 * Binds one picked local image into a list row, loading it from its file path through Fresco, and
 * can show a delete button that reports the bound item to an ImageItemListener. onCreate wires the
 * views once per holder. onSetValues runs on each bind and refreshes the listener, item and
 * position, so a delete click acts on the latest bound data.
 */
package com.bralefen.yuewan.widget;

import android.view.View;
import android.widget.ImageButton;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class PublishRewardImageItemHolder extends ItemViewHolder<LocalMediaData> {

    private ImageItemListener listener;
    protected int position;
    private boolean showDelete;
    private LocalMediaData curData;
    ImageButton delete;
    SimpleDraweeView image;

    public PublishRewardImageItemHolder(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public void onCreate(int i) {
        image = (SimpleDraweeView) this.getView().findViewById(R.id.rQ);
        delete = (ImageButton) this.getView().findViewById(R.id.jV);
        // Decided once at creation, so this holder keeps the same delete visibility for every item
        // it binds.
        if (showDelete) {
            ViewUtils.showView(delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onImageDelete(curData);
                    }
                }
            });
        } else {
            ViewUtils.hideView(delete);
        }
    }


    protected void initMyListener() {
        // Cast on each bind from the adapter's generic listener; a listener of another type throws
        // ClassCastException, while a null one makes delete clicks do nothing.
        listener = (ImageItemListener) getListener();
    }

    @Override
    public void onSetValues(LocalMediaData data, PositionInfo positionInfo) {
        initMyListener();
        curData = data;
        position = positionInfo.getPosition();
        FrescoImageLoader.getInstance().loadImage(image, FrescoImageLoader.addFileScheme(data.path));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jJ;
    }
}
