/*
 * Pages the gift list: one page per category in landscape, or in portrait a run of pages per
 * category whose ranges are given by each category's startIndex and endIndex. An inner
 * PagerAdapter builds GiftItemRecycleView pages, reuses detached ones from a queue, and fills each
 * page from the category that getPositionForIndex maps it to. New data forces every page to be
 * rebuilt by answering POSITION_NONE for as many pages as the new count. The page the ViewPager
 * marks as primary is kept so that selection, scrolling and teardown can act on it.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftItemRecycleView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class GiftViewPager extends GiftBaseViewPager {
    /**
     * Replaced by setCategories and set to null by reset; the adapter and getPositionForIndex
     * treat null as an empty set.
     */
    private List<Category> categories = new ArrayList<>();

    /**
     * Pages taken off the pager by destroyItem wait here and are polled by instantiateItem before
     * any new page is created.
     */
    private Queue<GiftItemRecycleView> recycledPages = new ArrayDeque<>();

    private View.OnClickListener errorClickListener;
    private GiftPagerView.OnGiftSelectListener giftSelectListener = null; //礼物选中回调

    private boolean landScape;

    private Context context;

    private int platform;

    /**
     * Set in setPrimaryItem; stays null until the pager first picks a primary page.
     */
    private GiftItemRecycleView currentPage;

    private AuchorBean liveAuchorBean;

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        /**
         * 刷新后仍需返回 POSITION_NONE 重建的页面数
         */
        private int pageCount = 0;

        @Override
        public int getCount() {
            if (categories == null) {
                return 0;
            }
            // Landscape gives one page per category. Portrait gives the last category's endIndex +
            // 1; for example, with categories covering pages 0–2 and 3–4 the count is 5.
            if (landScape) {
                return categories.size();
            } else {
                int size = categories.size();
                if (size == 0) {
                    return size;
                } else {
                    Category lastCategory = categories.get(size - 1);
                    if (lastCategory != null) {
                        return lastCategory.endIndex + 1;
                    }
                }
            }
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // Each existing page then answers POSITION_NONE once, so none is kept from the old
            // data.
            pageCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pageCount > 0) {
                pageCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            GiftItemRecycleView pageView = (GiftItemRecycleView) object;
            ((GiftBaseViewPager) container).removeView(pageView);
            recycledPages.add(pageView);
        }

        private List<GiftModel> reorderGifts(List<GiftModel> giftModels) {
            // Moves the first two gifts to the end of a copy, so [A, B, C, D] becomes [C, D, A,
            // B]. Lists of two or fewer come back as the same instance, and the input is never
            // changed.
            if (giftModels != null && !giftModels.isEmpty() && giftModels.size() > 2) {
                GiftModel giftModel1 = giftModels.get(0);
                GiftModel giftModel2 = giftModels.get(1);
                List<GiftModel> newList = new ArrayList<>(giftModels);
                newList.remove(0);
                newList.remove(0);
                newList.add(giftModel1);
                newList.add(giftModel2);
                return newList;
            } else {
                return giftModels;
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            GiftItemRecycleView pageView;
            if (recycledPages.isEmpty()) {
                pageView = new GiftItemRecycleView(context);
                pageView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                // A reused page still holds the state of its last use, so every setter below must
                // run again for it.
                pageView = recycledPages.poll();
            }
            pageView.setLandScape(landScape);
            if (liveAuchorBean != null) {
                pageView.setLiveAuchorBean(liveAuchorBean);
            }
            pageView.setPlatform(GiftViewPager.this.platform);

            // The tag records the pager position this page was built for.
            pageView.setTag(Integer.valueOf(position));
            int realIndex = getPositionForIndex(position);
            if (realIndex < categories.size()) {
                Category category = categories.get(realIndex);
                if (category != null) {
                    if (TextUtils.equals(category.categoryName, "WelfareData")) {
                        // Refresh 0 shows loading, 1 shows the list and 2 shows the error view
                        // with the retry listener. Any other value sets neither flag, so a reused
                        // page keeps its old ones.
                        switch (category.refresh) {
                            case 0://开始加载
                                pageView.setLoading(true);
                                break;
                            case 1://加载成功
                                pageView.setLoading(false);
                                pageView.setError(false);
                                break;
                            case 2://加载失败
                                pageView.setLoading(false);
                                pageView.setError(true);
                                pageView.setErrorRefresh(errorClickListener);
                                break;
                        }
                    } else {
                        pageView.setLoading(false);
                        pageView.setError(false);
                    }
                    if (landScape) {
                        pageView.setCanScroll(true);
                        // In landscape the page index equals the category index, because
                        // getPositionForIndex returns it unchanged.
                        pageView.setList(categories.get(position).giftModels);
                    } else {
                        pageView.setCanScroll(true);
                        // The page's offset inside its category selects one chunk of
                        // giftPortModels. For example, page 4 of a category starting at 3 takes
                        // chunk 1. An offset outside the chunk list leaves the page's earlier list
                        // in place.
                        final int index = position - category.startIndex;
                        if (index < category.giftPortModels.size() && index >= 0) {
                            final List<GiftModel> giftModels = category.giftPortModels.get(index);
                            pageView.setList(reorderGifts(giftModels));
                        }
                    }
                }
            }
            pageView.setGiftPagerCallBack(giftSelectListener);
            ((GiftBaseViewPager) container).addView(pageView);
            return pageView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int realIndex = getPositionForIndex(position);
            if (categories != null && categories.size() > realIndex) {
                return categories.get(realIndex).name;
            }
            return "";
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracked so that getCurrentItemView, release, reset and stopCurrentPage act on the
            // visible page.
            currentPage = (GiftItemRecycleView) object;
        }

        public View getCurrentPageView() {
            return currentPage;
        }

        @Override
        public boolean isViewFromObject(View o, Object object) {
            return o == object;
        }
    };

    public GiftViewPager(Context context) {
        super(context);
        init(context);
    }

    public GiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener giftSelectListener) {
        this.giftSelectListener = giftSelectListener;
    }

    private void init(Context context) {
        this.context = context;
        // Over-scroll glow is turned off only on API levels above Gingerbread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * 改变横竖屏
     */
    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
        // Setting the adapter again makes the pager rebuild its pages under the new orientation.
        setAdapter(pagerAdapter);
    }

    /**
     * 更新礼物数据
     */
    public void setCategories(List<Category> categories) {
        // With null, the reuse queue is emptied and the stored list is cleared in place. Because
        // that list was stored by reference, this empties the same object the caller passed
        // earlier.
        if (categories == null) {
            recycledPages.clear();
            if (this.categories != null) {
                this.categories.clear();
            }
        } else {
            this.categories = categories;
        }
        // Old pages are removed from the view before the refresh, so they are not handed to
        // destroyItem or added to the reuse queue.
        removeAllViews();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 设置直播间信息
     */
    public void setLiveAuchorBean(AuchorBean liveAuchorBean) {
        this.liveAuchorBean = liveAuchorBean;
    }

    public void release() {
        if (currentPage != null) {
            // Returns the visible page to its top and tells the select listener to refresh.
            currentPage.scrollToFirst();
        }
        if (giftSelectListener != null) {
            giftSelectListener.onGiftRefresh();
        }
    }

    /**
     * 重置当前所有数据
     */
    public void reset() {
        release();

        if (recycledPages != null) {
            recycledPages.clear();
        }

        if (currentPage != null) {
            currentPage.refreshList();
        }

        liveAuchorBean = null;
        // After this getCount is 0, so the touch handlers below ignore input until new categories
        // arrive.
        categories = null;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages and no children, touches are not consumed, so they pass to the views
        // underneath.
        if (pagerAdapter.getCount() == 0 && this.getChildCount() == 0) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagerAdapter.getCount() == 0 && this.getChildCount() == 0) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 获取当前被选中的条目View
     */
    public GiftBaseItemView getCurrentItemView() {
        if (currentPage != null) {
            return currentPage.getSelectedItemView();
        } else {
            return null;
        }
    }

    /**
     * 竖屏时将页面下标换算为所属分类的位置
     */
    public int getPositionForIndex(int itemIndex) {
        // Portrait returns the covering category's position field, which is not its list index.
        // Example: ranges 0–2 and 3–4 map page 3 to the second category's position. A page outside
        // every range maps to the last list index, or to 0 for an empty list.
        if (landScape || categories == null) {
            return itemIndex;
        } else {
            for (Category category : categories) {
                if (category != null) {
                    if (itemIndex <= category.endIndex && itemIndex >= category.startIndex) {
                        return category.position;
                    }
                }
            }
            return categories.size() > 0 ? categories.size() - 1 : 0;
        }
    }

    public void setErrorClickListener(OnClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    public void refresh() {
        // Triggers the full page rebuild through the counter in notifyDataSetChanged.
        pagerAdapter.notifyDataSetChanged();
    }

    public void stopCurrentPage() {
        if (currentPage != null) {
            currentPage.destroyView();
        }
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
