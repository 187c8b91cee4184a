package com.bralefen.live.pannel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.live.pannel.bean.StickerCategory;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;

import java.util.List;

/**
 * PagerAdapter that builds one page per StickerCategory. Each page is a new RecyclerView with a
 * GridLayoutManager and its own StickerGridAdapter; it is returned as the page key and removed
 * again in destroyItem. Columns, padding and grid spacing depend on compactLayout and on whether
 * the category is text.
 */
public class StickerPagerAdapter extends PagerAdapter {

    /**
     * Set from the panel's rightSlide flag and passed to each grid adapter as its fullWidthLayout.
     */
    private boolean compactLayout = false;
    private List<StickerCategory> categories;
    private StickerGridAdapter.StickerListener listener;

    public StickerPagerAdapter(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    /**
     * Only stores the list, so the caller has to call notifyDataSetChanged. PagerAdapter's default
     * getItemPosition keeps pages that were already built.
     */
    public void setCategories(List<StickerCategory> categories) {
        this.categories = categories;
    }

    /**
     * Read in instantiateItem, so only grids created after this call get the listener.
     */
    public void setListener(StickerGridAdapter.StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (categories == null || categories.size() == 0) {
            return super.instantiateItem(container, position);
        }
        StickerCategory category = categories.get(position);
        if (category == null) {
            return super.instantiateItem(container, position);
        }
        boolean wideFormat = category.isText();
        // Columns: the compact panel uses 1 for text and 2 otherwise (the branch below overrides
        // this first value). The bottom panel uses 2 for text and 4 otherwise, matching the
        // divisors in StickerGridAdapter's bottom-panel sizes.
        int spanCount = compactLayout ? 2 : (wideFormat ? 2 : 4);
        int horizontalPadding;
        int paddingTop;
        int paddingBottom;
        if (compactLayout) {
            horizontalPadding = DisplayUtils.dip2px(25);
            paddingTop = DisplayUtils.dip2px(10);
            paddingBottom = DisplayUtils.dip2px(10);
            spanCount = wideFormat ? 1 : 2;
        } else {
            horizontalPadding = DisplayUtils.dip2px(11);
            paddingBottom = DisplayUtils.dip2px(5);
            paddingTop = wideFormat ? DisplayUtils.dip2px(5) : DisplayUtils.dip2px(5);
        }
        // Spacing handed to GridItemDecoration: 10dp in the compact panel, 5dp at the bottom.
        int gridMargin = compactLayout ? DisplayUtils.dip2px(10) : DisplayUtils.dip2px(5);
        Context context = container.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        StickerGridAdapter gridAdapter = new StickerGridAdapter(compactLayout, wideFormat);
        gridAdapter.setItems(category.fenlei_arr);
        gridAdapter.setListener(listener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gridAdapter);
        recyclerView.addItemDecoration(new GridItemDecoration(gridMargin));
        recyclerView.setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom);
        // The view has to be added to the container here; isViewFromObject matches pages by
        // identity against this returned view.
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
