/*
 * A grid adapter for the photo picker. It shows one group, chosen by groupIndex, from a map shared
 * with GalleryActivity, using cells of a fixed column width. Cell 0 is always drawn as the camera
 * tile. Other cells load thumbnails of their paths and track a single selected position in
 * selectedIndex, where -1 means none.
 */
package com.bralefen.imagepicker.gallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.utils.DensityUtil;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;

import java.util.List;
import java.util.Map;

public class GalleryListAdapter extends BaseAdapter {

    private Activity activity = null;
    private Map<Integer, List<String>> imageGroups = null;

    /**
     * The position of the one selected cell in the current group, or -1. The owner resets it when
     * switching groups.
     */
    private int selectedIndex = -1;
    private int groupIndex = 0;

    private int columnWidth;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj != null && obj instanceof Integer) {
                int position = ((Integer)obj).intValue();
                // Tapping the selected cell again clears it, and tapping another cell moves the
                // selection, so at most one cell is selected.
                if (selectedIndex == position) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = position;
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public GalleryListAdapter(Activity activity, Map<Integer, List<String>> imageGroups) {
        this.activity = activity;
        this.imageGroups = imageGroups;

        int columnSpace = DensityUtil.dip2px(activity, 2.0F);
        // Three columns share the screen width minus one 2dp gap. For example, a 1080 px wide
        // screen with 2dp as 6 px gives (1080 - 6) / 3 = 358 px per cell.
        columnWidth = (activity.getResources().getDisplayMetrics().widthPixels - columnSpace) / 3;
    }

    @Override
    public int getCount() {
        if (imageGroups.size() == 0) {
            return 0;
        } else {
            // A group key that has no list yet, such as a folder still loading, shows an empty
            // grid.
            if (imageGroups.containsKey(groupIndex)) {
                return imageGroups.get(groupIndex).size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setGroupIndex(int index) {
        this.groupIndex = index;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getPath(int position) {
        // This throws if the current group is absent. getView only reaches it after getCount has
        // found the group.
        return imageGroups.get(groupIndex).get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryListItemView ilv = null;
        View v = null;
        if (convertView == null) {
            ilv = new GalleryListItemView(activity, columnWidth);
            v = ilv;
        } else {
            ilv = (GalleryListItemView)convertView;
            v = convertView;
        }
        // setSelected takes 0 for the camera tile, 1 for the selected cell and 2 otherwise. The
        // camera cell gets no click handler.
        if (position == 0) {
            ilv.getPhotoView().setImageURI(FrescoImageLoader.getResourceUri(R.drawable.bg_imagepicker_camera_selector));
            ilv.setSelected(0);
            ilv.getPhotoView().setImageResource(R.drawable.bg_imagepicker_camera_selector);
            ilv.getCheckView().setOnClickListener(null);
        } else {
            // 设置Item的选中状态
            if (selectedIndex == position) {
                ilv.setSelected(1);
            } else {
                ilv.setSelected(2);
            }
            // 加载图片
            FrescoImageLoader.getInstance().loadThumbnail(ilv.getPhotoView(), FrescoImageLoader.addFileScheme(getPath(position)));
            // 设置click事件的tag
            ilv.getCheckView().setTag(position);
            ilv.getCheckView().setOnClickListener(itemClickListener);
        }
        // The check view is hidden on every cell after it is set up, whatever its selection state.
        ilv.getCheckView().setVisibility(View.GONE);
        return v;
    }

}
