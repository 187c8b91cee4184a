/*
 * Lays out a backpack pager made of a view pager, a sliding tab strip, and loading, empty and
 * no-data views. bindData stores the backpack data and marks the matching selected item. It then
 * feeds the pager its items and categories, rebuilds the tabs for the orientation, and starts the
 * cooldown timer. Page selections, tab clicks and pager events are turned into calls on the
 * BackpackPagerCallBack set by setCallBack. The cooldown helper reads the data from its Timer
 * thread and calls refreshPages back on the UI thread, so stopCoolHelper is needed to end that
 * ticking.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.callback.BackpackPagerCallBack;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.detail.view.LoadingView;

import java.util.List;

public class BackpackPagerView extends RelativeLayout implements View.OnClickListener {

    /**
     * Static and overwritten by every bindData call, so it holds the source of the most recent
     * bind across all instances.
     */
    public static String lastSource;

    public interface BackpackPagerCallBackListener {
        void onRefresh();

        void onIndicatorChanged(int index, int size);

        void onRectChanged(Rect rect);

        void onItemSelected(BackpackItem item);

        void onReset();

        void onItemUsed(BackpackItem item);
    }

    private View emptyView;
    private BackpackViewPager viewPager;
    private BackpackSlidingTabStrip tabStrip;
    private LoadingView loadingView;
    private View noDataView;
    private BackpackPagerCallBack callBack;
    /**
     * Volatile because the cooldown helper reads it from its Timer thread while bindData writes it
     * on the UI thread.
     */
    private volatile BackpackData backpackData;
    /**
     * Built with this before the constructor body runs; the helper only stores a weak reference,
     * so the unfinished view is not touched yet.
     */
    private final BackpackItemCoolHelper coolHelper = new BackpackItemCoolHelper(this);

    /**
     * Also passed as the type argument to onItemCountChanged and setViewPager.
     */
    private int tabType = 1;

    private GiftBaseViewPager.OnPageChangeListener pageChangeListener = new GiftBaseViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (callBack != null) {
                Category category = tabStrip.getCurrentCategory();
                if (category != null) {
                    // Converts the global pager position into a position within the current
                    // category. For example, startIndex 3 and position 5 give indicatorIndex 2,
                    // reported with the category size.
                    category.indicatorIndex = position - category.startIndex;
                    callBack.onPageScrolled(category.indicatorIndex, category.size);
                }
            }

            if (viewPager != null) {
                viewPager.refreshItems(false);
            }

            if (callBack != null) {
                callBack.onLoadMore();
                callBack.onRefresh();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    };

    public BackpackPagerView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Relays pager events to callBack, with renamed targets: item selection becomes
     * onItemCountChanged, item use becomes onItemSelected, reset becomes onLoadMore, and rect
     * changes become onTargetRectReady. Each relay does nothing while callBack is null.
     */
    private BackpackPagerCallBackListener callBackListener = new BackpackPagerCallBackListener() {
        @Override
        public void onItemSelected(BackpackItem item) {
            if (callBack != null) {
                callBack.onItemCountChanged(item, tabType);
            }
        }

        @Override
        public void onItemUsed(BackpackItem item) {
            if (callBack != null) {
                callBack.onItemSelected(item);
            }
        }

        @Override
        public void onRefresh() {
            if (callBack != null) {
                callBack.onRefresh();
            }
        }

        @Override
        public void onReset() {
            if (callBack != null) {
                callBack.onLoadMore();
            }
        }

        @Override
        public void onIndicatorChanged(int index, int size) {
            if (callBack != null) {
                callBack.onPageScrolled(index, size);
            }
        }

        @Override
        public void onRectChanged(Rect rect) {
            if (callBack != null) {
                callBack.onTargetRectReady(rect);
            }
        }
    };

    public BackpackPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BackpackPagerView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bJ, this);
        viewPager = findViewById(R.id.dF);
        // Binds in portrait first; refreshTabs rebinds for the real orientation.
        viewPager.bindAdapter(false);
        tabStrip = findViewById(R.id.dD);
        tabStrip.setPageChangeListener(pageChangeListener);
        tabStrip.setOnTitleItemClickListener(new GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener() {

            @Override
            public void onTitleItemClick(int position) {

                viewPager.refreshItems(false);
                viewPager.setVisibility(View.VISIBLE);

                if (callBack != null) {
                    Category category = tabStrip.getCurrentCategory();
                    if (category != null) {
                        // Reports the indicator index stored on the category, which keeps the
                        // position last reached in that tab.
                        callBack.onPageScrolled(category.indicatorIndex, category.size);
                    }
                }

            }
        });
        loadingView = findViewById(R.id.dA);

        emptyView = findViewById(R.id.dz);
        noDataView = findViewById(R.id.di);
        loadingView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    public BackpackData getBackpackData() {
        return backpackData;
    }

    /**
     * Null data shows the empty view and returns null without touching the stored data, the tabs
     * or the timer. Otherwise it returns the item found equal to selectedItem, or null when none
     * matches.
     */
    public BackpackItem bindData(BackpackData data, BackpackItem selectedItem, boolean isLandscape, String source) {
        lastSource = source;
        loadingView.setVisibility(View.GONE);

        BackpackItem selected = null;
        if (data == null) {
            emptyView.setVisibility(View.VISIBLE);
            return null;
        } else {
            backpackData = data;
            if (data != null) {
                List<Category> categories = data.category;
                if (categories != null && selectedItem != null) {
                    // The break leaves only the inner loop, so matches in later categories are
                    // also marked selected. The returned item is the match in the last category
                    // that has one.
                    for (Category category : categories) {
                        List<BackpackItem> items = category.landBackpackItems;
                        if (items != null) {
                            for (BackpackItem item : items) {
                                if (item.equals(selectedItem)) {
                                    selected = item;
                                    item.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The pager shows the portrait item list, while selection is marked on each
                // category's landscape list.
                viewPager.setItems(data.getPortBackpackItemList());
                viewPager.onCategoriesChanged(categories);
                emptyView.setVisibility(View.GONE);
            }
        }
        refreshTabs(isLandscape);
        // Restarts the cooldown timer on every successful bind, which replaces any earlier
        // schedule.
        coolHelper.startTimer();
        return selected;
    }

    /**
     * Clears the selected flag on the first equal item in each category's landscape list,
     * mirroring the marking in bindData. It does nothing when the item, the data or its categories
     * are null.
     */
    public void deselectItem(BackpackItem selectedItem) {
        if (selectedItem == null) {
            return;
        }

        if (backpackData == null) {
            return;
        }

        List<Category> categories = backpackData.category;
        if (categories == null) {
            return;
        }

        for (Category category : categories) {
            List<BackpackItem> items = category.landBackpackItems;
            if (items == null) {
                continue;
            }
            for (BackpackItem item : items) {
                if (item.equals(selectedItem)) {
                    item.setSelected(false);
                    break;
                }
            }

        }

    }

    public void setTabType(int tabType, boolean isLand) {
        this.tabType = tabType;
        viewPager.setCurrentPosition(tabType);
        // Only types 1, 15 and 25 make the pager and strip visible and rebuild the tabs; other
        // values only move the pager position.
        if (tabType == 1 || tabType == 15 || tabType == 25) {
            viewPager.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            refreshTabs(isLand);
        }
    }

    public void refreshTabs(boolean isLandscape) {
        tabStrip.setUsePagePosition(isLandscape);
        viewPager.bindAdapter(isLandscape);
        if (backpackData != null && backpackData.category != null) {
            tabStrip.setViewPager(viewPager, backpackData.category, false, tabType);
            // The starting tab comes from BackpackManager.getLastSyncFlag(), not from tabType.
            tabStrip.setCurrentTab(BackpackManager.getLastSyncFlag());
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        if (backpackData != null) {
            // Reports the current category's indicator so the callback matches the freshly built
            // tabs.
            Category category = tabStrip.getCurrentCategory();
            if (category != null && callBack != null) {
                callBack.onPageScrolled(category.indicatorIndex, category.size);
            }
        }
    }

    /**
     * Refreshes the pager items and asks the callback to load more before showing the loading view
     * over a hidden empty view.
     */
    public void showLoadingView(boolean isLandscape) {
        viewPager.refreshItems(isLandscape);
        if (callBack != null) {
            callBack.onLoadMore();
        }
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        // Always uses landscape mode.
        showLoadingView(true);
    }

    public View getCurrentPageView() {
        return viewPager.getCurrentView();
    }

    public void setCallBack(BackpackPagerCallBack callBack) {
        this.callBack = callBack;
        // Installs the relay listener on the pager each time; because the relays check callBack,
        // passing null silences them.
        viewPager.setCallBackListener(callBackListener);

    }

    public void releasePages() {
        if (viewPager != null) {

            viewPager.notifyDataChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view (id dz) is handled here; clicks on the loading view, which also uses
        // this listener, fall through.
        if (v.getId() == R.id.dz) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (callBack != null) {
                callBack.onClose();
            }
        }
    }

    public GiftModel getGiftModel() {
        // Always returns null, so callers must handle null.
        return null;
    }

    /**
     * Called through the cooldown helper on the UI thread once items finish cooling.
     */
    public void refreshPages() {
        viewPager.clearRecycler();
    }

    public BackpackItemCoolHelper getCoolHelper() {
        return coolHelper;
    }

    /**
     * Stops the cooldown helper's Timer thread, which otherwise keeps ticking once a second while
     * it holds only a weak reference to this view.
     */
    public void stopCoolHelper() {
        if (coolHelper != null) {
            coolHelper.stopTimer();
        }
    }
}
