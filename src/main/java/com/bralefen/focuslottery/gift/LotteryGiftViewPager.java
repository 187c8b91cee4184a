/*
 * Pages gift lists horizontally, with each page being a LotteryGiftRecycleView. The portrait
 * adapter makes one page per list in giftLists, using 5 columns with vertical dragging off. The
 * landscape adapter makes one page per Category, using 3 columns with dragging on. setLandScape
 * chooses which adapter is attached. Removed pages go into a queue per orientation and are reused
 * by instantiateItem, which rebinds platform, tag, list and callback. setPrimaryItem records
 * currentPage, and selection queries and clears are forwarded through it.
 */
package com.bralefen.focuslottery.gift;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftPagerView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class LotteryGiftViewPager extends GiftBaseViewPager {
    private Context context;
    private AuchorBean anchorBean;

    private int platform;
    /**
     * The queues are kept apart because column count and scroll flag are set only when a page is
     * created, so a portrait page must never be reused in landscape.
     */
    private Queue<LotteryGiftRecycleView> recycledPortraitPages = new ArrayDeque<LotteryGiftRecycleView>();
    private Queue<LotteryGiftRecycleView> recycledLandscapePages = new ArrayDeque<LotteryGiftRecycleView>();

    private List<List<GiftModel>> giftLists = new ArrayList<List<GiftModel>>();
    private List<Category> categories = new ArrayList<Category>();

    private LotteryGiftRecycleView currentPage;
    private GiftPagerView.OnGiftSelectListener giftSelectListener = null;

    public LotteryGiftViewPager(Context context) {
        super(context);
        init(context);
    }

    public LotteryGiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener callBack) {
        this.giftSelectListener = callBack;
    }

    private void init(Context context) {
        this.context = context;

        // Turns off the overscroll edge glow.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setLandScape(boolean landScape) {

        if (landScape) {
            setAdapter(this.landscapeAdapter);
        } else {
            setAdapter(this.portraitAdapter);

        }
    }

    /**
     * A null argument empties the stored list in place and drops queued portrait pages. A non-null
     * list is kept by reference. All child views are removed and both adapters notified so every
     * page is rebuilt from the new data.
     */
    public void setGiftLists(List<List<GiftModel>> giftLists) {
        if (giftLists == null) {
            recycledPortraitPages.clear();
            if (this.giftLists != null) {
                this.giftLists.clear();
            }
        } else {
            this.giftLists = giftLists;
        }
        removeAllViews();
        portraitAdapter.notifyDataSetChanged();
        landscapeAdapter.notifyDataSetChanged();
    }

    public void setLiveAuchorBean(AuchorBean auchorBean) {
        this.anchorBean = auchorBean;
    }

    /**
     * Only the visible page's selection is cleared. onGiftRefresh is called even when no page
     * exists yet.
     */
    public void clearSelection() {
        if (currentPage != null) {
            currentPage.clearSelection();
        }
        if (null != giftSelectListener) {
            giftSelectListener.onGiftRefresh();
        }
    }

    /**
     * Selection is cleared first, while currentPage and the listener are still in place. Nulling
     * giftLists and categories then makes both adapters report 0 pages.
     */
    public void reset() {
        clearSelection();
        if (recycledPortraitPages != null) {
            recycledPortraitPages.clear();
        }
        if (recycledLandscapePages != null) {
            recycledLandscapePages.clear();
        }
        if (null != currentPage) {
            currentPage.reset();
        }
        anchorBean = null;
        giftLists = null;
        categories = null;
        if (portraitAdapter != null) {
            portraitAdapter.notifyDataSetChanged();
        }
        if (landscapeAdapter != null) {
            landscapeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // With no pages and no children, touches are left unconsumed so they reach views behind
        // the pager.
        if (getPageCount() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private int getPageCount() {
        return getAdapter() != null ? getAdapter().getCount() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        if (getPageCount() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public GiftBaseItemView getSelectedItemView() {
        if (currentPage != null) {
            return currentPage.getSelectedItemView();
        }
        return null;
    }

    public void refreshAdapters() {
        landscapeAdapter.notifyDataSetChanged();
        portraitAdapter.notifyDataSetChanged();
    }

    public void refreshCurrentPage() {
        if (currentPage != null) {
            currentPage.refresh();
        }
    }
    private PagerAdapter portraitAdapter = new PagerAdapter() {

        // Forces a real rebuild on notify. notifyDataSetChanged stores the page count, and the
        // next that many getItemPosition calls return POSITION_NONE, so the pager destroys and
        // recreates those pages with fresh lists. For example, with 3 lists, the first 3 calls
        // return POSITION_NONE and later calls fall back to the default.
        private int pendingRefreshCount = 0;

        @Override
        public int getCount() {
            return giftLists == null ? 0 : giftLists.size();
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Detached pages are queued for reuse instead of being discarded.
            LotteryGiftRecycleView pageView = (LotteryGiftRecycleView) object;
            ((GiftBaseViewPager) container).removeView(pageView);
            recycledPortraitPages.add(pageView);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            LotteryGiftRecycleView pageView = null;
            // Size, disabled dragging and the 5-column layout are set only when a page is created;
            // reused pages keep them.
            if (recycledPortraitPages.isEmpty()) {
                pageView = new LotteryGiftRecycleView(context);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pageView.setLayoutParams(params);

                // 不能竖向滚动
                pageView.setCanScroll(false);
                pageView.setLandScape(false);

            } else {
                pageView = recycledPortraitPages.poll();
            }

            // The anchor is applied only when present, so a reused page keeps whatever anchor it
            // had before.
            if (anchorBean != null) {
                pageView.setLiveAuchorBean(anchorBean);
            }

            pageView.setPlatform(platform);
            // The tag records which list index this page currently shows.
            pageView.setTag(Integer.valueOf(position));

            // Without a list at this index, the page keeps its previous list.
            if (giftLists != null && position < giftLists.size()) {
                pageView.setList(giftLists.get(position));
            }
            pageView.setGiftPagerCallBack(giftSelectListener);

            ((GiftBaseViewPager) container).addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // The page the pager settles on becomes currentPage, which getSelectedItemView,
            // clearSelection and refreshCurrentPage use.
            currentPage = (LotteryGiftRecycleView) object;
        }

        public View getCurrentView() {
            // Both adapters share one currentPage field, so this returns the last primary page of
            // whichever adapter set it.
            return currentPage;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Portrait pages have no titles.
            return "";
        }
    };
    private PagerAdapter landscapeAdapter = new PagerAdapter() {

        // Same rebuild trick as the portrait adapter, sized by categories instead of giftLists.
        private int pendingRefreshCount = 0;

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            LotteryGiftRecycleView pageView = (LotteryGiftRecycleView) object;
            ((GiftBaseViewPager) container).removeView(pageView);
            recycledLandscapePages.add(pageView);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            LotteryGiftRecycleView pageView = null;
            if (recycledLandscapePages.isEmpty()) {
                pageView = new LotteryGiftRecycleView(context);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pageView.setLayoutParams(params);

                // Here the anchor is applied only when a page is created, not when a queued page
                // is reused.
                if (anchorBean != null) {
                    pageView.setLiveAuchorBean(anchorBean);
                }

                pageView.setCanScroll(true);
                pageView.setLandScape(true);

            } else {
                pageView = recycledLandscapePages.poll();
            }

            pageView.setPlatform(platform);
            pageView.setTag(Integer.valueOf(position));
            // Unlike the portrait adapter, there is no bounds check; the index relies on getCount,
            // which uses categories.size(). refresh then rebinds the cells again.
            pageView.setList(categories.get(position).giftModels);
            pageView.setGiftPagerCallBack(giftSelectListener);
            pageView.refresh();

            ((GiftBaseViewPager) container).addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each landscape page is titled with its category name.
            return categories.get(position).name;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            currentPage = (LotteryGiftRecycleView) object;
        }


        public View getCurrentView() {
            return currentPage;
        }
    };

}
