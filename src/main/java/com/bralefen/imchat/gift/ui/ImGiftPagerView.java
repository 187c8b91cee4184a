/*
 * Pages gift grids horizontally: a ViewPager holding one ImGiftGridView per entry of a list of
 * gift pages. updatePages builds or extends the grids and restores one selection. Each grid's
 * listener writes the choice into the shared SelectedMarker and forwards it to
 * ImGiftPagerViewCallBack. Turning to a page clears that page's selection, points the marker at it
 * and reports the current page and count to the indicator.
 */
package com.bralefen.imchat.gift.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.env.AppEnvLite;

import java.util.ArrayList;
import java.util.List;

public class ImGiftPagerView extends ViewPager {

    public interface IndicatorSelectedCallback {
        void onPageIndicatorChanged(int currentPage, int pageCount);
    }

    /**
     * Each page's view is its grid's GridView, which also serves as the page key; hence the
     * identity check in isViewFromObject.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public void destroyItem(View parent, int position, Object obj) {
            ((ViewPager) parent).removeView(gridViews.get(position).gridView);
        }

        @Override
        public Object instantiateItem(View parent, int position) {
            ((ViewPager) parent).addView(gridViews.get(position).gridView);
            return gridViews.get(position).gridView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // The order matters: the indicator is updated, then the new page's selection and the
        // marker are reset, and only then is the owner told, so it sees no selection.
        public void onPageSelected(int position) {
            if (indicatorCallback != null) {
                indicatorCallback.onPageIndicatorChanged(position, gridViews.size());
            }
            resetPageSelection(position);

            if (callBack != null) {
                callBack.onPageChanged();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private List<List<GiftModel>> pages;

    /**
     * Only grows, in page order, so a grid's index here equals its page index.
     */
    private List<ImGiftGridView> gridViews = new ArrayList<ImGiftGridView>();

    private SelectedMarker selectedMarker = null;

    private int itemHeight;

    private Context context;

    private IndicatorSelectedCallback indicatorCallback;

    /**
     * Records the last selection a grid reported: the gift, its page and its cell index. An item
     * of -1 with a null gift means nothing is selected.
     */
    public static class SelectedMarker {

        public GiftModel gift = null;

        public int page = -1;

        public int item = -1;

        /**
         * Keeps page, so after clearing the marker still names the page it was cleared on.
         */
        public void clear() {
            if (gift != null) {
                gift = null;
            }
            this.item = -1;
        }

        public void set(GiftModel gift, int page, int item) {
            this.gift = gift;
            this.page = page;
            this.item = item;
        }
    }

    public ImGiftPagerView(Context context) {
        super(context);
        init(context);
    }

    public ImGiftPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectedMarker getSelectedMarker() {
        return selectedMarker;
    }

    public void setIndicatorSelectedCallback(IndicatorSelectedCallback callback) {
        indicatorCallback = callback;
    }

    private void init(Context context) {
        this.context = context;
        int columnCount = 2;
        // Sets the page height to half the screen width; a 1080-pixel-wide screen gives
        // 540-pixel-tall pages.
        itemHeight = AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels / columnCount;
        setAdapter(pagerAdapter);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        setOnPageChangeListener(pageChangeListener);
        selectedMarker = new SelectedMarker();
    }

    /**
     * 是否有空页：没有页或任一页没有礼物时返回true
     */
    public boolean isEmptyPages() {
        // One null or empty page is enough for the whole set to count as empty.
        if (pages == null || pages.size() == 0) {
            return true;
        }
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            List<GiftModel> giftList = pages.get(i);
            if (giftList == null || giftList.size() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * p and item name the single cell shown as selected; every other grid is set to no selection.
     */
    public void updatePages(List<List<GiftModel>> pagesNew, int p, int item) {

        if (pages == null) {
            pages = pagesNew;
            for (int i = 0; i < pages.size(); i++) {
                addGridView(i);
            }
        } else {
            // Later calls keep the first list in pages and only add grids from the current grid
            // count up to pagesNew's size. Existing grids are not rebuilt, and new grids also read
            // from pages.
            int start = gridViews.size();
            for (int i = start; i < pagesNew.size(); i++) {
                addGridView(i);
            }
        }

        for (int i = 0; i < gridViews.size(); i++) {
            if (p == i) {
                gridViews.get(i).setSelectedItem(item);
            } else {
                gridViews.get(i).setSelectedItem(-1);
            }
        }

        pagerAdapter.notifyDataSetChanged();
        // The indicator gets the size of the stored list and is skipped while that list is empty.
        if (pages.size() > 0) {
            if (indicatorCallback != null) {
                indicatorCallback.onPageIndicatorChanged(getCurrentItem(), pages.size());
            }
        }
    }

    private void addGridView(int pageIndex) {

        ImGiftGridView imGiftGridView = new ImGiftGridView(context, pageIndex,
                itemHeight, pages, 1);
        imGiftGridView.setListener(new ImGiftGridView.ImGiftGridViewListener() {
            public void onGiftSelected(int page, int item, GiftModel gift) {
                selectedMarker.gift = gift;
                selectedMarker.page = page;
                selectedMarker.item = item;
                // A deselection arrives as item -1 with a null gift; either one leads to
                // onSelectionCleared.
                if (-1 == item || gift == null) {
                    if (callBack != null) {
                        callBack.onSelectionCleared();
                    }
                } else {
                    if (callBack != null) {
                        callBack.onGiftChosen(gift);
                    }
                }
            }

            @Override
            public void onSpecialGiftClicked() {
                if (callBack != null) {
                    callBack.onSpecialGiftClicked();
                }
            }
        });

        gridViews.add(imGiftGridView);
    }

    /**
     * Ignores out-of-range pages. Otherwise it clears that grid's selected cell and points the
     * marker at the page with nothing chosen.
     */
    public void resetPageSelection(int page) {
        if (page >= gridViews.size() || page < 0) {
            return;
        }
        int selectedItem = gridViews.get(page).selectedItem;
        gridViews.get(page).resetItemView(selectedItem);
        selectedMarker.gift = null;
        selectedMarker.page = page;
        selectedMarker.item = -1;
    }

    public interface ImGiftPagerViewCallBack {
        void onPageChanged();

        void onGiftChosen(GiftModel gift);

        void onSelectionCleared();

        /** 点击subtype为1的礼物 */
        void onSpecialGiftClicked();
    }

    /**
     * May stay null, in which case selection and page events go to no one.
     */
    public ImGiftPagerViewCallBack callBack = null;

    public void setImGiftPagerViewCallBack(ImGiftPagerViewCallBack callBack) {
        this.callBack = callBack;
    }

}
