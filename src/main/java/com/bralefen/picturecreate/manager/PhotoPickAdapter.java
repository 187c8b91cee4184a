/*
 * RecyclerView adapter that shows a list of PhotoItems as square PhotoItemView cells. Photos and
 * videos use the same view. On each bind, the item's position is written back to it and the cell
 * gets the current showType. updateVisibleHolders and resetVisibleItems reach only the cells on
 * screen, telling them about a new show type or asking them to redraw selection.
 */
package com.bralefen.picturecreate.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bralefen.picturecreate.view.PhotoItemView;
import com.bralefen.picturecreate.view.ViewClickListener;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickAdapter extends RecyclerView.Adapter {
    public static final int SPAN_COUNT = 2;

    /**
     * Read when a cell is created, so set it before the cells exist; changing it later does not
     * reach existing cells.
     */
    public ViewClickListener viewClickListener;
    private final List<PhotoItem> items = new ArrayList<>();
    private Context context;
    private int itemWidth;
    public String showType;
    private RecyclerView recyclerView;

    public PhotoPickAdapter(Context context, RecyclerView recyclerView) {
        // Default show type until setShowType changes it.
        this.showType =  "INTENT_SHOW_BOTH";
        this.context = context;
        this.recyclerView = recyclerView;
        // A quarter of the screen width minus twice dip2px(2.0F). With width 1080 and dip2px
        // giving 6, that is 270 - 12 = 258.
        itemWidth = DisplayUtils.getScreenWidth() / 4 - DisplayUtils.dip2px(2.0F) * 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoPickViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    /**
     * Copies into the adapter's own list at once on the calling thread. The refresh goes through
     * ThreadHelper.runOnUiThread.
     */
    public void setItems(List<? extends PhotoItem> data) {
        items.clear();
        items.addAll(data);
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Keeps a typed PhotoItemView reference for the visible-cell updates.
     */
    public static class PhotoPickViewHolder extends RecyclerView.ViewHolder {

        private PhotoItemView photoItemView;

        public PhotoPickViewHolder(PhotoItemView recyclerViewController) {
            super(recyclerViewController);
            this.photoItemView = recyclerViewController;
        }
    }

    public PhotoPickViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        PhotoItemView controller = null;

        switch (viewType) {
            case PhotoItem.MEDIA_TYPE_PHOTO:
            case PhotoItem.MEDIA_TYPE_VIDEO:
                controller = new PhotoItemView(context);
                controller.setItemWidth(itemWidth);
                controller.setViewClickListener(viewClickListener);
                break;
        }

        return new PhotoPickViewHolder(controller);
    }

    /**
     * The cast needs every cell view to be a RecyclerViewController. Storing the position on the
     * item lets selectWithShift adjust it later.
     */
    public void bindPhotoViewHolder(PhotoPickViewHolder holder, final int position) {
        if (items == null || items.size() == 0){
            return;
        }
        RecyclerViewController recyclerViewController = (RecyclerViewController) holder.itemView;

        PhotoItem photoItem = items.get(position);
        photoItem.setPosition(position);
        switch (getItemViewType(position)) {
            case PhotoItem.MEDIA_TYPE_PHOTO:
                recyclerViewController.bind(photoItem, this.showType);
                break;
            case PhotoItem.MEDIA_TYPE_VIDEO:
                recyclerViewController.bind(photoItem, this.showType);
                break;
        }
    }

    /**
     * An empty list reports the photo type; unknown media types fall back to the default view
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || items.size() == 0){
            return PhotoItem.MEDIA_TYPE_PHOTO;
        }
        switch (items.get(position).getMediaType()) {
            case PhotoItem.MEDIA_TYPE_PHOTO:
                return PhotoItem.MEDIA_TYPE_PHOTO;
            case PhotoItem.MEDIA_TYPE_VIDEO:
                return PhotoItem.MEDIA_TYPE_VIDEO;

        }
        return super.getItemViewType(position);
    }

    private PhotoItem getItem(int position) {
        return items.get(position);
    }

    public String getImagePath(int position) {
        return getItem(position).imagePath;
    }

    @Override
    public int getItemCount() {

        return this.items.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PhotoItem> getItems() {
        return this.items;
    }


    /**
     * Only stores the value; cells see it on their next bind or after refreshVisibleHolders.
     */
    public void setShowType(String INTENT_SHOW_SHORT_VIDEO) {
        this.showType = INTENT_SHOW_SHORT_VIDEO;
    }

    public void refreshVisibleHolders() {
        updateVisibleHolders(this.showType);
    }

    /**
     * Needs a GridLayoutManager. It walks one adapter position per child, starting at the first
     * visible: first 12 with 8 children covers 12 to 19. Positions with no holder are skipped.
     */
    public void updateVisibleHolders(String showType) {
        int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            PhotoPickViewHolder h = (PhotoPickViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItem + i);
            if (h != null) {
                h.photoItemView.onShowTypeChanged(showType);
            }
        }
    }

    /**
     * Same walk as updateVisibleHolders, but asks each cell to redraw its selection.
     */
    public void resetVisibleItems() {
        int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            PhotoPickViewHolder h = (PhotoPickViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItem + i);
            if (h != null) {
                h.photoItemView.refreshSelection();
            }
        }
    }

}
