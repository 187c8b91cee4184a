/*
 * Adapter for the horizontal category tab row. setCategories splits the panel width evenly among
 * the tabs with an 80dp floor, and onBindViewHolder applies that width and marks the tab at
 * selectedIndex as selected. A tap updates the selection, then reports the position to the
 * CategoryClickListener.
 */
package com.bralefen.live.pannel.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.live.pannel.CategoryClickListener;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

/**
 * 贴纸类别适配器(顶部标签适配器)
 */


public class StickerCategoryAdapter extends RecyclerView.Adapter {
    /**
     * Lower bound on tab width; below it the row becomes wider than the panel and scrolls.
     */
    private static final int minItemWidth = DisplayUtils.dip2px(80);


    private CategoryClickListener clickListener;
    private List<String> categories;
    private int selectedIndex = 0;
    private int panelWidth;
    private int itemWidth;

    public StickerCategoryAdapter(int pannelWidth) {
        this.panelWidth = pannelWidth;
    }

    public void setCategories(List<String> data) {
        this.categories = data;
        if (data!=null && data.size()>0) {
            // Even split of the panel width: 1080 px across 5 tabs gives 216 px, but at density 3
            // the 80dp floor is 240 px, so 240 is used and the row scrolls. An empty or null list
            // keeps the full panel width.
            itemWidth = panelWidth/data.size();
        } else {
            itemWidth = panelWidth;
        }
        if (itemWidth < minItemWidth) {
            itemWidth = minItemWidth;
        }
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        clickListener = listener;
    }

    /**
     * Rebinds every tab so the old highlight is cleared as the new one is set.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public CateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_item, parent, false);
        return new CateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (categories == null) {
            return;
        }
        String curCate = categories.get(position);
        if (curCate == null || holder == null) {
            return;
        }
        CateViewHolder cateViewHolder = (CateViewHolder) holder;
        // Width and MATCH_PARENT height are applied on every bind, since recycled views carry
        // their earlier params.
        RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) cateViewHolder.itemView.getLayoutParams();
        if (itemLayoutParams == null) {
            // StaggeredGridLayoutManager.LayoutParams is a subclass of RecyclerView.LayoutParams.
            itemLayoutParams = new StaggeredGridLayoutManager.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            itemLayoutParams.width = itemWidth;
            itemLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        cateViewHolder.itemView.setLayoutParams(itemLayoutParams);
        cateViewHolder.titleView.setText(curCate);
        if (selectedIndex == position) {
            cateViewHolder.itemView.setSelected(true);
        } else {
            cateViewHolder.itemView.setSelected(false);
        }
        // The last tab hides its divider; INVISIBLE leaves the divider's space in place.
        if (position == getItemCount() - 1) {
            cateViewHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            cateViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        // The click captures the bound position. The tab highlight is redrawn before the listener
        // runs, which in LiveStickerPannel moves the pager.
        cateViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
                if (clickListener != null) {
                    clickListener.onCategoryClick(selectedIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero tabs, so onBindViewHolder is never asked for a position.
        return categories != null ? categories.size() : 0;
    }

    public class CateViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View indicatorView;
        public View dividerView;

        public CateViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.sticker_cate_text);
            indicatorView = itemView.findViewById(R.id.sticker_cate_indicator);
            dividerView = itemView.findViewById(R.id.sticker_divider);
        }
    }
}
