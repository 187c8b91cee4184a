package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.detail.gift.GiftViewPager;
import com.bralefen.detail.gift.model.list.Category;

import java.util.List;

/**
 * The category tabs above the gift pager. In portrait a category spans the pages
 * startIndex..endIndex of the pager; in landscape each category is one page. A tab click moves the
 * pager to the category's first page and tells the title listener; a page change selects the tab
 * of its category.
 */
public class GiftPagerSlidingTabStrip extends HorizontalScrollView {

    private int tabTextColor = 0xff999999;
    private int tabTextColorSelected = 0xffff7eab;

    private LinearLayout tabContainer;
    private GiftViewPager viewPager;
    private List<Category> categories;
    private int selectedPosition = 0;
    private boolean landscape;

    private GiftBaseViewPager.OnPageChangeListener pageChangeListener;
    private OnPagerTitleItemClickListener titleItemClickListener;

    private final GiftBaseViewPager.OnPageChangeListener pageListener = new GiftBaseViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            int index = getTabIndexForPage(position);
            if (index >= 0) {
                selectTab(index);
            }
            if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
        }
    };

    public interface OnPagerTitleItemClickListener {
        void onTitleItemClick(int index);
    }

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    public GiftPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public GiftPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnPagerTitleItemClickListener(OnPagerTitleItemClickListener listener) {
        titleItemClickListener = listener;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setViewPager(GiftViewPager pager, boolean landscape) {
        this.landscape = landscape;
        viewPager = pager;
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
    }

    /**
     * One text tab for each category; the tab at selected is shown as chosen.
     */
    public void setData(List<Category> dataList, int selected) {
        categories = dataList;
        tabContainer.removeAllViews();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                addTab(i, dataList.get(i).name);
            }
        }
        selectTab(selected);
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectTab(position);
                if (titleItemClickListener != null) {
                    titleItemClickListener.onTitleItemClick(position);
                }
            }
        });
        tabContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Selects the tab and moves the pager to the first page of its category.
     */
    public void setSelectTab(int index) {
        selectTab(index);
        if (viewPager != null && categories != null && index >= 0 && index < categories.size()) {
            viewPager.setCurrentItem(landscape ? index : categories.get(index).startIndex, false);
        }
    }

    private void selectTab(int index) {
        selectedPosition = index;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            ((TextView) tabContainer.getChildAt(i)).setTextColor(i == index ? tabTextColorSelected : tabTextColor);
        }
        View tab = tabContainer.getChildAt(index);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    /**
     * Maps a pager page to its category tab: in landscape the page is the tab; in portrait the tab
     * whose startIndex..endIndex holds the page, else the last one (-1 when there is none).
     */
    private int getTabIndexForPage(int page) {
        if (categories == null) {
            return -1;
        }
        if (landscape) {
            return page;
        }
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (page >= category.startIndex && page <= category.endIndex) {
                return i;
            }
        }
        return categories.size() - 1;
    }

    public Category getCurrentCategory() {
        if (categories != null && selectedPosition >= 0 && selectedPosition < categories.size()) {
            return categories.get(selectedPosition);
        }
        return null;
    }

    public void setTabsVisible(boolean visible) {
        tabContainer.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
