package com.rallavel.lib.tabindiactorlib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.bean.TitleCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the live categories, one title a row; a subclass dresses each row in bindRow().
 */
public abstract class LiveCategoryListAdapter extends BaseAdapter {

    public static class LiveCategoryHolder {
        public TextView title;
    }

    protected final Context context;
    private final List<TitleCategoryBean> categories = new ArrayList<>();

    public LiveCategoryListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the categories shown. */
    public void setCategories(List<TitleCategoryBean> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Dresses the row of category; type is the row's view type, count the number of rows.
     */
    public abstract void bindRow(int type, int count, TitleCategoryBean category, LiveCategoryHolder holder);

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public TitleCategoryBean getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveCategoryHolder holder;
        if (convertView == null) {
            holder = new LiveCategoryHolder();
            holder.title = new TextView(context);
            convertView = holder.title;
            convertView.setTag(holder);
        } else {
            holder = (LiveCategoryHolder) convertView.getTag();
        }
        TitleCategoryBean category = getItem(position);
        holder.title.setText(TextUtils.isEmpty(category.displayName) ? category.name : category.displayName);
        holder.title.setSelected(position == selectedPosition);
        bindRow(getItemViewType(position), getCount(), category, holder);
        return convertView;
    }

    private int selectedPosition;

    /** Marks the row of the page shown. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
