/*
 * Builds the top strip of the gift panel and picks one child per layout type: a tab view for types
 * 1, 15 and 25, a PK view for 17, and a title text for 20, 21 and 26. Child views are created on
 * first use and kept, so switching type reuses them. The strip is rebuilt only when the type or
 * the orientation changes. The selected tab is held in selectTab and pushed to the tab view
 * whenever that view exists. The data and listener setters forward to the tab or PK view and do
 * nothing until setLayout has created it.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftViewPager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.top.GiftPkTopView;
import com.bralefen.detail.gift.views.top.GiftTitleTopView;
import com.bralefen.detail.gift.views.top.GiftTopView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

/**
 * 礼物界面顶部布局
 */
public class GiftPagerTopLayout extends LinearLayout {

    /**
     * Starts at 0, which matches no case, so the first setLayout with any other type, or with
     * landscape true, always rebuilds.
     */
    private int layoutType = 0;
    /**
     * Tab index pushed to the tab view; it is 1 by default and again after resetState.
     */
    private int selectTab = 1;
    private String title;
    private boolean landscape;

    private GiftTopView topView;
    private GiftPkTopView pkTopView;
    private GiftTitleTopView titleView;
    private LayoutParams topLayoutParams;
    private LayoutParams titleLayoutParams;

    public GiftPagerTopLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public GiftPagerTopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public GiftPagerTopLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        // The title view and the tab/PK views get separate LayoutParams, both full width and
        // gift_top_height tall.
        titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.gift_top_height));
        topLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.gift_top_height));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLayout(int type, boolean isLandscape) {
        // Skips the rebuild when neither the type nor the orientation changed; the selectTab push
        // below still runs in that case.
        if (layoutType != type || landscape != isLandscape) {
            layoutType = type;
            landscape = isLandscape;
            // removeAllViews detaches the previous child, while its field keeps it for reuse when
            // that type comes back.
            removeAllViews();

            switch (type) {
                case 1:
                case 15:
                    getTopView();
                    topView.setLandscape(isLandscape);
                    topView.setLayoutParams(topLayoutParams);
                    topView.setSelectTab(selectTab);
                    addView(topView);
                    break;
                case 17:
                    getPkTopView();
                    pkTopView.setLandscape(isLandscape);
                    pkTopView.setLayoutParams(topLayoutParams);
                    // In the PK and title layouts the cached tab view, if any, is set to tab 0
                    // even though it is detached.
                    if (topView != null) topView.setSelectTab(0);
                    addView(pkTopView);
                    break;
                case 20:
                case 21:
                    getTitleView();
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    titleView.setPadding(getResources().getDimensionPixelOffset(R.dimen.video_gift_title_padding_left), 0, 0, 0);
                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                    titleView.setTextColor(Color.WHITE);
                    titleView.setText(title);
                    if (topView != null) topView.setSelectTab(0);
                    addView(titleView);
                    break;
                case 25:
                    getTopView();
                    topView.setLandscape(isLandscape);
                    topView.setLayoutParams(topLayoutParams);
                    // Type 25 shows the tab view but forces tab 0 instead of selectTab.
                    topView.setSelectTab(0);
                    addView(topView);
                    break;
                case 26:
                    getTitleView();
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    titleView.setPadding(getResources().getDimensionPixelOffset(R.dimen.video_gift_title_padding_left), 0, 0, 0);
                    // Type 26 differs from 20 and 21 only in that it also centers the text
                    // horizontally.
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setTextColor(Color.WHITE);
                    titleView.setText(title);
                    addView(titleView);
                    break;
                default:
                    break;
            }
        }

        // Runs on every call, even without a rebuild, so the stored tab is reapplied whenever
        // GiftBaseCache treats the type as a tab or pager-tab layout. This can override the tab 0
        // set above.
        if (topView != null && (GiftBaseCache.isTabLayout(type) || GiftBaseCache.isPagerTabLayout(type))) {
            topView.setSelectTab(selectTab);
        }
    }

    private GiftPkTopView getPkTopView() {
        if (pkTopView == null) {
            pkTopView = new GiftPkTopView(getContext());
        }
        return pkTopView;
    }

    private GiftTopView getTopView() {
        if (topView == null) {
            topView = new GiftTopView(getContext());
        }
        return topView;
    }

    private GiftTitleTopView getTitleView() {
        if (titleView == null) {
            titleView = new GiftTitleTopView(getContext());
        }
        // The layout params are reassigned on every lookup, not only when the view is first
        // created.
        titleView.setLayoutParams(titleLayoutParams);
        return titleView;
    }

    /**
     * Like the other forwarders below, this does nothing until setLayout has created the tab view.
     */
    public void setViewPager(GiftViewPager viewPager, boolean landscape) {
        if (topView != null) {
            topView.setViewPager(viewPager, landscape);
        }
    }

    public void setData(List<Category> list, int showType) {
        if (topView != null) {
            topView.setData(list, showType);
        }
    }

    public void setPkAuthor(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list) {
        if (pkTopView != null) {
            pkTopView.setPkAuthor(list);
        }
    }

    public void setOnPKTopListener(GiftPkTopView.OnPKTopListener callBack) {
        if (pkTopView != null) {
            pkTopView.setOnPKTopListener(callBack);
        }
    }

    public void addPkGift(GiftModel giftModel) {
        if (pkTopView != null) {
            pkTopView.setGiftModel(giftModel);
        }
    }

    public void clearPk() {
        if (pkTopView != null) {
            pkTopView.clearGiftModel();
        }
    }

    public void addCustomRepeat(GiftCustomRepeatBean bean) {
        if (pkTopView != null) {
            pkTopView.setRepeatBean(bean);
        }
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener callBack) {
        if (topView != null) {
            topView.setOnPageChangeListener(callBack);
        }
    }

    public void setOnPagerTitleItemClickListener(GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener callBack) {
        if (topView != null) {
            topView.setOnPagerTitleItemClickListener(callBack);
        }
    }

    public Category getCurrentCategory() {
        if (topView != null) {
            return topView.getCurrentCategory();
        }
        return null;
    }

    /**
     * Reapplies the last orientation to the tab view and clears the PK view. It resets the tab to
     * 1 without pushing it, so the next setLayout or setSelectTab applies it.
     */
    public void resetState(boolean selectMock) {
        if (topView != null) {
            topView.setLandscape(landscape);
        }
        if (pkTopView != null) {
            pkTopView.clear();
        }
        selectTab = 1;
    }

    public void setSelectTab(int tab) {
        // Stored even when no tab view exists yet, so that setLayout can apply it later.
        selectTab = tab;
        if (topView != null) {
            topView.setSelectTab(tab);
        }
    }
}
