/*
 * Wraps a GiftPagerSlidingTabStrip inflated from gift_top_view and forwards each call to it: the
 * view pager, page-change and title-click listeners, category data with its selected index,
 * landscape mode, tab visibility and tab selection. There is only a one-argument constructor, so
 * the strip is found there.
 */
package com.bralefen.detail.gift.views.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.detail.gift.GiftViewPager;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;

import java.util.List;

public class GiftTopView extends RelativeLayout {

    private GiftPagerSlidingTabStrip tabStrip;
    private GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener titleClickListener;

    public GiftTopView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_top_view, this);
        tabStrip = (GiftPagerSlidingTabStrip) findViewById(R.id.gift_tabs);
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        tabStrip.setOnPageChangeListener(listener);
    }

    public void setLandscape(boolean landscape) {
        tabStrip.setLandscape(landscape);
    }

    public void setViewPager(GiftViewPager giftViewPager, boolean landscape) {
        tabStrip.setViewPager(giftViewPager, landscape);
    }


    /**
     * The strip gets a wrapper that forwards each clicked index to the listener given here.
     */
    public void setOnPagerTitleItemClickListener(final GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener) {
        titleClickListener = listener;
        tabStrip.setOnPagerTitleItemClickListener(new GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener(){

            @Override
            public void onTitleItemClick(int index) {
                listener.onTitleItemClick(index);
            }

        });
    }

    /**
     * The list and the selected index are passed unchanged; the strip decides what they show.
     */
    public void setData(List<Category> dataList, int selected) {
        tabStrip.setData(dataList, selected);
    }

    /**
     * The current category is read from the strip, so it follows tab changes made there.
     */
    public Category getCurrentCategory() {
        return tabStrip.getCurrentCategory();
    }

    public void setTabsVisible(boolean visible) {
        tabStrip.setTabsVisible(visible);
    }

    public void setSelectTab(int index) {
        tabStrip.setSelectTab(index);
    }
}
