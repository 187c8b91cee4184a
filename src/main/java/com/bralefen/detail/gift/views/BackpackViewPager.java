/*
 * A pager whose own PagerAdapter makes one BackpackPanelView page for each inner list of
 * BackpackItem in items. Each page's recycler is wired to callBackListener when the page is
 * created. setPrimaryItem tracks the current page's recycler, which refreshItems, clearRecycler
 * and getCurrentView act on. The adapter is attached through bindAdapter; setItems copies the
 * outer list and notifies the adapter so pages are rebuilt.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;

import com.bralefen.detail.gift.BackpackPanelView;
import com.bralefen.detail.gift.BackpackRecyclerView;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;

import java.util.ArrayList;
import java.util.List;

public class BackpackViewPager extends GiftBaseViewPager {

    private Context context;
    /**
     * Final and copied into by setItems, so a caller's outer list is not kept, although the inner
     * lists are shared.
     */
    private final List<List<BackpackItem>> items = new ArrayList<>();
    private BackpackRecyclerView currentRecyclerView;
    private BackpackPagerView.BackpackPagerCallBackListener callBackListener;
    private int currentPosition;

    public BackpackViewPager(Context context) {
        super(context);
        setContext(context);
    }

    public BackpackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }


    public void setCallBackListener(BackpackPagerView.BackpackPagerCallBackListener listener) {
        callBackListener = listener;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets this class's pagerAdapter on the pager whatever the flag is.
     */
    public void bindAdapter(boolean force) {
        setAdapter(pagerAdapter);
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate all live pages,
            // so new items and listeners reach them.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            BackpackPanelView backpackPanelView = (BackpackPanelView) object;
            // Assumes the container is a GiftBaseViewPager, which holds when this adapter is used
            // only by this pager.
            GiftBaseViewPager pager = (GiftBaseViewPager) container;
            pager.removeView(backpackPanelView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            BackpackPanelView backpackPanelView = new BackpackPanelView(context);
            BackpackRecyclerView recyclerView = backpackPanelView.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            recyclerView.setTag(position);
            // A position beyond items gets a panel with no items set.
            if (position < items.size()) {
                List<BackpackItem> list = items.get(position);
                backpackPanelView.setItems(list);
            }
            recyclerView.setCallbackListener(callBackListener);
            BackpackViewPager pager = (BackpackViewPager) container;
            pager.addView(backpackPanelView);
            return backpackPanelView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called by the pager with its current page; it becomes null when no page object is
            // given.
            currentRecyclerView = object == null ? null : ((BackpackPanelView) object).getRecyclerView();
        }

        public View getCurrentRecyclerView() {
            return currentRecyclerView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every title is empty, so a tab strip that measures these titles gets a width of 0
            // for each.
            return "";
        }
    };

    public void setItems(List<List<BackpackItem>> items) {
        this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            pagerAdapter.notifyDataSetChanged();
    }

    public void onCategoriesChanged(List<Category> categories) {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * With clearItems true, all pages are emptied before the current recycler is reset; with
     * false, only the recycler is reset.
     */
    public void refreshItems(boolean clearItems) {
        if (clearItems) {
            this.items.clear();
            pagerAdapter.notifyDataSetChanged();
        }
        if (currentRecyclerView != null) {
            currentRecyclerView.reset(clearItems);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;

        // On page 0 with no child pages the touch is neither consumed nor intercepted, so it
        // passes to other views.
        if (getCurrentItem() == 0 && getChildCount() == 0)
            ret = false;
        else
            ret =  super.onTouchEvent(event);
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret;

        if (getCurrentItem() == 0 && getChildCount() == 0)
            ret = false;
        else
            ret =  super.onInterceptTouchEvent(event);
        return ret;
    }

    public void notifyDataChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void clearRecycler() {
        if (currentRecyclerView != null) {
            currentRecyclerView.refresh();
        }
    }

    /**
     * Returns null when there is no current page.
     */
    public View getCurrentView() {
        return currentRecyclerView == null ? null : currentRecyclerView.getSelectedView();
    }
}
