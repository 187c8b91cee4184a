/*
 * Adapts a caller-owned list of FolderBean into rows with a cover image and a name, and reuses row
 * views through a ViewHolder kept in the view tag. The list is held by reference, so its owner
 * changes it and then calls notifyDataSetChanged. Row 0 always shows a fixed all-images icon and
 * label instead of the data of its own bean.
 */
package com.bralefen.imagepicker.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.StringUtils;

import java.util.List;

public class FolderListAdapter extends BaseAdapter {

    private Context context = null;
    private List<FolderBean> folders = null;
    private LayoutInflater inflater = null;

    public FolderListAdapter(Context ctx, List<FolderBean> folders) {
        this.context = ctx;
        this.folders = folders;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public FolderBean getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, so the layout params of the XML root are not
            // resolved against the list.
            v = inflater.inflate(R.layout.image_picker_dir_adapter, null);
            viewHolder.cover = (SimpleDraweeView) v.findViewById(R.id.img_cover);
            viewHolder.selectIcon = (ImageView) v.findViewById(R.id.dir_sel);
            viewHolder.dirText = (TextView) v.findViewById(R.id.text_dir);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        // The selection icon is hidden on every row, recycled rows included.
        viewHolder.selectIcon.setVisibility(View.INVISIBLE);

        // Position 0 ignores the bean at index 0 of the list. Entries from 1 on show their own
        // image path, converted to a file URI, and their own name.
        if (position == 0) {
            viewHolder.cover.setImageResource(R.drawable.imagepicker_pic_dir);
            viewHolder.dirText.setText(StringUtils.getAppString(R.string.gallery_all_imgs));
        } else {
            FolderBean item = getFolder(position);
            FrescoImageLoader.getInstance().loadImage(viewHolder.cover, FrescoImageLoader.addFileScheme(item.getImage()));
            viewHolder.dirText.setText(item.getName());
        }

        return v;
    }

    class ViewHolder {
        public SimpleDraweeView cover;
        public ImageView selectIcon;
        public TextView dirText;
    }
}
