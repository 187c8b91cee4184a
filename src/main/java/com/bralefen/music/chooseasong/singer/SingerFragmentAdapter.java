/*
 * Feeds the category ListView, one row per SingerCatetory entry showing its subcategory name. A
 * category label appears only on rows flagged isFirst, so consecutive entries form visual groups.
 * Rows are recycled using a holder stored in the default tag and a per-row click listener stored
 * under a keyed tag. Tapping the subcategory text passes that entry to
 * FragmentListener.onSingerCategoryClicked.
 */
package com.bralefen.music.chooseasong.singer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.music.chooseasong.bean.SingerCatetory;
import com.bralefen.music.listener.FragmentListener;

import java.util.ArrayList;

public class SingerFragmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter's own list. setCategories copies the elements into it, so later changes to the
     * caller's list do not affect the rows.
     */
    private ArrayList<SingerCatetory> categories = new ArrayList<SingerCatetory>();
    private SingerHolder holder;
    private SingerAdapterOnclickListener clickListener;
    private FragmentListener listener = null;

    public SingerFragmentAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * @param clist the categories to set
     */
    public void setCategories(ArrayList<SingerCatetory> clist) {
        // A null or empty input is ignored and the current rows stay.
        if (clist == null || clist.size() == 0)
            return;
        if (categories == null)
            categories = new ArrayList<SingerCatetory>();
        categories.clear();
        categories.addAll(clist);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry. Code needing the SingerCatetory reads categories
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new SingerHolder();
            // Each newly inflated row gets its own click listener. It is stored under the tag
            // keyed by the name text's id so it can be found again when the row is recycled.
            convertView = LinearLayout.inflate(context, R.layout.singerfragment_listview_item, null);
            holder.categoryText = (TextView) convertView.findViewById(R.id.singer_listview_item_text_catetory);
            holder.nameText = (TextView) convertView.findViewById(R.id.singer_listview_item_text_s);
            clickListener = new SingerAdapterOnclickListener();
            convertView.setTag(holder);
            convertView.setTag(R.id.singer_listview_item_text_s, clickListener);
        } else {
            holder = (SingerHolder) convertView.getTag();
            clickListener = (SingerAdapterOnclickListener) convertView.getTag(R.id.singer_listview_item_text_s);

        }
        if (clickListener != null) {
            // A recycled row's listener is pointed at the current position, so a click resolves to
            // the entry that row shows now.
            clickListener.setPosition(pos);
            holder.nameText.setOnClickListener(clickListener);
        }
        SingerCatetory catetory = categories.get(pos);
        // For example, entries Pop/A (isFirst) and Pop/B produce two rows, and only the first
        // shows the label "Pop".
        if (catetory.isFirst) {
            holder.categoryText.setVisibility(View.VISIBLE);
        } else {
            holder.categoryText.setVisibility(View.GONE);
        }
        holder.categoryText.setText(catetory.categoryName);
        holder.nameText.setText(catetory.subCategoryName);
        return convertView;
    }

    public static class SingerHolder {
        public TextView categoryText;
        public TextView nameText;
    }

    public class SingerAdapterOnclickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.singer_listview_item_text_s) {
                if (listener != null) {
                    // The entry is looked up at click time, so it reflects the contents of
                    // categories after the latest setCategories.
                    listener.onSingerCategoryClicked(categories.get(position));
                }
            }
        }

    }

}
