package com.bralefen.picturecreate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.views.listview.grid.BaseGridAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Four-column grid of local photo paths, in which at most the cell matching selectedPath is shown
 * as selected.
 */
public class ListAdapterGallery extends BaseGridAdapter {

    protected Activity activity = null;
    private List<String> photoPaths = null;
    protected View.OnClickListener clickListener = null;

    private static final int COLUMN_COUNT = 4;
    /**
     * Starts as "", so no cell is marked until setSelectedPath is called. The later comparison
     * uses TextUtils.equals, so null paths are accepted.
     */
    private String selectedPath = "";

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }

    public ListAdapterGallery(Activity activity, List<String> paths) {
        super(activity);
        this.activity = activity;
        photoPaths = paths;
    }

    @Override
    public int getHorizontalSpacing() {
        return activity.getResources().getDimensionPixelSize(R.dimen.gallery_column_padding);
    }

    @Override
    public int getVerticalSpacing() {
        return activity.getResources().getDimensionPixelSize(R.dimen.gallery_column_padding);
    }

    @Override
    public Object getGridItem(int position) {
        return getItem(position);
    }

    @Override
    public int getDataCount() {
        return photoPaths.size();
    }

    public String getItem(int position) {
        return photoPaths.get(position);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        GalleryItemView view;
        if (convertView != null) {
            // Recycled views are cast to GalleryItemView, which holds for views this adapter
            // created.
            view = (GalleryItemView) convertView;
        } else {
            view = new GalleryItemView(activity, getItemSize());
            // Cells are square, getItemSize on each side. Images are requested at 360 by 360
            // whatever the cell size.
            view.setLayoutParams(new LinearLayout.LayoutParams(getItemSize(), getItemSize()));
            convertView = view;
        }
        FrescoImageLoader.getInstance().loadImage(view.getImageView(),
                FrescoImageLoader.toLocalUri(getItem(position)), 360, 360);
        if (clickListener != null) {
            // The position tag lets the shared click listener tell which cell's select view was
            // tapped.
            view.getSelectView().setTag(position);
            view.getSelectView().setOnClickListener(clickListener);
        }
        view.setSelected(TextUtils.equals(selectedPath, getItem(position)));
        return convertView;
    }
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected List<String> createPaths() {
        return new LinkedList<String>();
    }
    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }
}
