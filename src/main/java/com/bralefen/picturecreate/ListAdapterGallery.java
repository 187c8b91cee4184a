/*
 * Grid adapter that shows local photo paths as square thumbnails in four columns, marking the cell
 * whose path equals selectedPath as selected. The constructor keeps the given list as is, and
 * getGridCount and getGridItem read from it directly. Clicks go to one shared listener attached to
 * each cell's mask view, which carries the cell position as its tag.
 */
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

public class ListAdapterGallery extends BaseGridAdapter {

    protected Activity activity = null;
    private List<String> photoPaths = null;
    protected View.OnClickListener clickListener = null;

    private static final int COLUMN_COUNT = 4;
    /**
     * With the default empty string no real path matches, so no cell starts selected; a new value
     * takes effect the next time cells are bound.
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
        return getPhotoPath(position);
    }

    @Override
    public int getGridCount() {
        return photoPaths.size();
    }

    public String getPhotoPath(int position) {
        return photoPaths.get(position);
    }

    @Override
    public View getGridView(int position, View convertView, ViewGroup parent) {
        GalleryItemView view;
        // A recycled view is cast back to GalleryItemView, so the grid must only hand back views
        // this adapter created.
        if (convertView != null) {
            view = (GalleryItemView) convertView;
        } else {
            view = new GalleryItemView(activity, getColumnWidth());
            // Cells are square, getColumnWidth on each side. Images are requested at 360 by 360
            // whatever the cell size.
            view.setLayoutParams(new LinearLayout.LayoutParams(getColumnWidth(), getColumnWidth()));
            convertView = view;
        }
        FrescoImageLoader.getInstance().loadImage(view.getDraweeImage(),
                FrescoImageLoader.getFileUri(getPhotoPath(position)), 360, 360);
        // The listener is attached only if it was set before the cell is bound; the position tag
        // lets it look up the path with getPhotoPath.
        if (clickListener != null) {
            view.getMaskView().setTag(position);
            view.getMaskView().setOnClickListener(clickListener);
        }
        // Evaluated on every bind so a recycled cell never keeps the selection state of the path
        // it showed before.
        view.setSelected(TextUtils.equals(selectedPath, getPhotoPath(position)));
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
