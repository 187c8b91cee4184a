/*
 * Hosts the gift selection panel, made of a pager of gift pages and a top layout that shows
 * category tabs, titles or PK authors, and wires the two together differently for each platform
 * code in applyPlatform. Gift lists arrive through setGiftListBean and welfare data through
 * updateWelfareList; both use welfareCategory so that a loaded welfare category is swapped into
 * the first slot of later lists. applyOrientation rebinds tab data and padding and reports the
 * current category to the GiftPagerCallBack. That callback also receives page changes and tip
 * state, and it gets gift events through the inner OnGiftSelectListener. PK state lives in pkInfo,
 * which is set when an author is tapped and cleared by clearSelection.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.callback.GiftPagerCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;
import com.bralefen.detail.gift.views.GiftPagerTopLayout;
import com.bralefen.detail.gift.views.top.GiftPkTopView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

/**
 * 礼物选择面板，根据platform决定分页与顶部布局的联动方式
 */

public class GiftPagerView extends LinearLayout {
    private LayoutInflater inflater;
    private GiftListBean giftList;
    private GiftViewPager pager;
    private GiftPagerTopLayout topLayout;

    private int portBarHeight;
    private int landBarWidth;
    private int portPaddingTop;
    private int landPaddingTop;
    private int landPaddingSide;

    /**
     * Both params place this view above R.id.layout_bottom in a RelativeLayout parent. Portrait is
     * full width with height portBarHeight; landscape is landBarWidth wide, full height and
     * aligned to the parent's right edge.
     */
    private RelativeLayout.LayoutParams portParams;
    private RelativeLayout.LayoutParams landParams;
    /**
     * 用来记录福袋礼物类别，方便替换到出入的包含福袋的列表中
     */
    private Category welfareCategory;

    private GiftPagerCallBack callBack;
    private boolean landScape;
    /**
     * Author chosen in the PK top view. It is passed along with every sent gift, and while it is
     * null on a PK platform onSelectBlocked refuses selection.
     */
    private LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo;
    /**
     * Defaults to 1, so the list and tip logic behaves as platform 1 until applyPlatform is
     * called.
     */
    private int platform = 1;

    public GiftPagerView(Context context) {
        super(context);
        initView(context);
    }

    public GiftPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gift_pager_layout, this);
        setOrientation(LinearLayout.VERTICAL);

        portBarHeight = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_port_height);
        landBarWidth = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width);
        portPaddingTop = getResources().getDimensionPixelOffset(R.dimen.gift_list_port_padding_top);
        landPaddingTop = getResources().getDimensionPixelOffset(R.dimen.gift_list_land_padding_top);
        landPaddingSide = getResources().getDimensionPixelOffset(R.dimen.gift_list_land_padding_leftright);

        landParams = new RelativeLayout.LayoutParams(landBarWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        landParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        landParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);

        portParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, portBarHeight);
        portParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);

        pager = (GiftViewPager) findViewById(R.id.gift_tabs_port_pager);
        // The pager starts in portrait mode; applyOrientation switches it later.
        pager.setLandScape(false);
        pager.setErrorClickListener(errorClickListener);
        topLayout = (GiftPagerTopLayout) findViewById(R.id.gift_top_layout);
    }

    public GiftListBean getGiftListBean() {
        return giftList;
    }

    public void setGiftListBean(GiftListBean bean, boolean landScape) {
        if (bean != null) {
            giftList = bean;
            //防止更新列表时，包含了冗余的福袋分类
            if (welfareCategory != null && this.giftList != null && this.giftList.category != null && this.giftList.category.size() > 0) {
                // When the new list leads with a category named WelfareData, that entry is
                // replaced by the cached welfareCategory instance, so welfare data loaded earlier
                // survives a list refresh.
                Category category = this.giftList.category.get(0);
                if (category != null && TextUtils.equals(category.categoryName, "WelfareData")) {
                    this.giftList.category.remove(0);
                    this.giftList.category.add(0, welfareCategory);
                }
            }
            pager.setCategories(giftList.category);
            applyOrientation(landScape);
            //校正现在显示的是福袋分类时，更新福袋分类角标
            Category category = topLayout.getCurrentCategory();
            if (category != null && callBack != null) {
                boolean isWelfare = TextUtils.equals(category.categoryName, "WelfareData");
                // After a fresh bind the page index is reported as 0, whatever indicatorIndex the
                // category holds.
                callBack.onGiftPageChanged(0, category.size, isWelfare);
            }
            updateTitle(platform);
        } else {
            // A null bean only empties the pager; giftList keeps its previous value, so
            // getGiftListBean and the tip checks still see the old list.
            pager.setCategories((List<Category>) null);
        }
    }

    private void updateTitle(int platform) {
        // A title is set only when GiftBaseCache.showsCategoryTitle returns true for the platform,
        // and then it is the name of the first category.
        if (GiftBaseCache.showsCategoryTitle(platform)) {
            if (giftList != null && giftList.category != null && giftList.category.size() > 0) {
                Category category = giftList.category.get(0);
                if (category != null && topLayout != null) {
                    topLayout.setTitle(category.name);
                }
            }
        }
    }

    public void setLiveAuchorBean(AuchorBean bean) {
        pager.setLiveAuchorBean(bean);
    }

    public void updateWelfareList(GiftListBean bean, boolean isLand) {
        // Does nothing on platforms for which GiftBaseCache.hasOwnGiftList returns true.
        if (GiftBaseCache.hasOwnGiftList(platform)) {
            return;
        }
        if (bean != null && bean.category != null && bean.category.size() > 0) {
            // The first category of the incoming bean is renamed WelfareData, flagged with refresh
            // 1 and cached, so setGiftListBean can find and swap it into later lists.
            bean.category.get(0).categoryName = "WelfareData";
            bean.category.get(0).refresh = 1;
            bean.category.get(0).isShowCategoryTips = false;
            welfareCategory = bean.category.get(0);
        }
        // If a welfare category has loaded and the shown list already leads with a welfare
        // category, it is replaced and fully rebound. Otherwise the first category is only flagged
        // with refresh 2 and the pager is refreshed in place.
        if (giftList != null && giftList.category != null && giftList.category.size() > 0) {
            Category category = giftList.category.get(0);
            if (category != null) {
                if (welfareCategory != null && TextUtils.equals(category.categoryName, "WelfareData")) {
                    giftList.category.remove(0);
                    giftList.category.add(0, welfareCategory);
                    pager.setCategories(giftList.category);
                    applyOrientation(isLand);
                } else {
                    giftList.category.get(0).refresh = 2;
                    giftList.category.get(0).isShowCategoryTips = false;
                    pager.refresh();
                }
            }
        }
    }

    public void setTopTitle(String name) {
        topLayout.setTitle(name);
    }

    /**
     * 提供导入式面板显示方式
     */
    public void applyPlatform(int platform, boolean landScape) {
        this.landScape = landScape;
        this.platform = platform;
        pager.setPlatform(platform);
        // Platforms 1, 15 and 25 let the top layout drive the pager through welfarePagerListener.
        // Platforms 17, 20, 21 and 26 attach pagerChangeListener to the pager directly and fire it
        // for page 0 at once, so the callback gets an initial page state. Any other value updates
        // only the fields and the pager's platform and applies no layout.
        switch (platform) {
            case 1:
            case 15:
                pager.setVisibility(View.VISIBLE);
                topLayout.setLayout(platform, landScape);
                topLayout.setViewPager(pager, landScape);
                topLayout.setOnPageChangeListener(welfarePagerListener);
                topLayout.setOnPagerTitleItemClickListener(titleClickListener);
                applyOrientation(landScape);
                break;
            case 17:
                pager.setOnPageChangeListener(pagerChangeListener);
                pager.setVisibility(View.VISIBLE);
                pagerChangeListener.onPageSelected(0);
                topLayout.setLayout(platform, landScape);
                // Only platform 17 listens for author taps, which is the only way pkInfo gets set.
                topLayout.setOnPKTopListener(pkTopListener);
                applyOrientation(landScape);
                break;
            case 20:
                pager.setOnPageChangeListener(pagerChangeListener);
                pager.setVisibility(View.VISIBLE);
                pagerChangeListener.onPageSelected(0);
                // The title is applied before setLayout, from the first category of the list
                // already held.
                updateTitle(platform);
                topLayout.setLayout(platform, landScape);
                applyOrientation(landScape);
                break;
            case 21:
                pager.setOnPageChangeListener(pagerChangeListener);
                pager.setVisibility(View.VISIBLE);
                pagerChangeListener.onPageSelected(0);
                topLayout.setLayout(platform, landScape);
                applyOrientation(landScape);
                break;
            case 26:
                pager.setOnPageChangeListener(pagerChangeListener);
                pager.setVisibility(View.VISIBLE);
                pagerChangeListener.onPageSelected(0);
                topLayout.setTitle("送礼物");
                topLayout.setLayout(platform, landScape);
                applyOrientation(landScape);
                break;
            case 25:
                pager.setVisibility(View.VISIBLE);
                topLayout.setLayout(platform, landScape);
                topLayout.setViewPager(pager, landScape);
                topLayout.setOnPageChangeListener(welfarePagerListener);
                topLayout.setOnPagerTitleItemClickListener(titleClickListener);
                // Unlike platforms 1 and 15, platform 25 reports the initial page right away.
                welfarePagerListener.onPageSelected(0);
                applyOrientation(landScape);
                break;
        }
    }

    /**
     * 横竖屏切换时更新布局参数与内边距
     */
    public synchronized void applyOrientation(boolean isLand) {
        // Synchronized on this view. The tab data is rebound before getCurrentCategory is read, so
        // the category reported below comes from the freshly set list.
        landScape = isLand;
        pager.setLandScape(isLand);
        if (isLand) {
            this.setLayoutParams(landParams);
            if (giftList != null && giftList.category != null) {
                topLayout.setData(giftList.category, platform);
            }
            pager.setPadding(landPaddingSide, landPaddingTop, landPaddingSide, 0);
        } else {
            this.setLayoutParams(portParams);
            if (giftList != null && giftList.category != null) {
                topLayout.setData(giftList.category, platform);
            }
            pager.setPadding(0, portPaddingTop, 0, 0);
        }
        if (giftList != null) {
            Category category = topLayout.getCurrentCategory();
            if (category != null) {
                boolean isWelfare = TextUtils.equals(category.categoryName, "WelfareData");
                // Every orientation change puts the current category back to its first page and
                // reports index 0.
                category.indicatorIndex = 0;
                callBack.onGiftPageChanged(category.indicatorIndex, category.size, isWelfare);
            }
        }
    }

    private GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener titleClickListener = new GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener() {

        @Override
        public void onTitleItemClick(int position) {
            // Before the new category is reported, the pager is released and made visible again.
            pager.release();
            pager.setVisibility(View.VISIBLE);
            if (callBack != null) {
                Category category = topLayout.getCurrentCategory();
                if (category != null) {
                    boolean isWelfare = TextUtils.equals(category.categoryName, "WelfareData");
                    if (isWelfare) {
                        if (callBack != null) {
                            callBack.onGiftPageChanged(category.indicatorIndex, category.size, true);
                            callBack.onLoadingChanged(hasGiftNewTips());
                        }
                        EventAgentWrapper.onEvent(getContext(), "gift_bonustab");
                    } else {
                        callBack.onGiftPageChanged(category.indicatorIndex, category.size, false);
                        if (giftList != null) {
                            // Clearing the category's new-gift tip before calling hasGiftNewTips
                            // lets the loading state reflect the tab that was just viewed; the
                            // page-number event always records page 0.
                            giftList.removeCategoryTips(category.category_id);
                            callBack.onLoadingChanged(hasGiftNewTips());
                        }
                        EventAgentWrapper.clickGiftCate(BaseApplication.getContext(), category.category_id);
                        EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), category.category_id, "" + 0);
                    }
                }
            }
        }
    };

    private GiftBaseViewPager.OnPageChangeListener pagerChangeListener = new GiftBaseViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (callBack != null && giftList != null && giftList.category != null) {
                // The category is looked up through getPagerPosition. Its page index is the
                // distance from its startIndex; for example, startIndex 3 and pager position 4
                // give indicatorIndex 1.
                int categoryPosition = getPagerPosition(position);
                // The bound check skips the update when the mapped index lies beyond the list,
                // which can happen in landscape, where the raw position is used.
                if (categoryPosition < giftList.category.size()) {
                    Category category = giftList.category.get(categoryPosition);
                    if (category != null) {
                        category.indicatorIndex = position - category.startIndex;
                        callBack.onGiftPageChanged(category.indicatorIndex, category.size, false);
                        if (giftList != null) {
                            giftList.removeCategoryTips(category.category_id);
                            callBack.onLoadingChanged(hasGiftNewTips());
                        }
                        EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), category.category_id, "" + category.indicatorIndex);
                    }
                }
            }
            if (pager != null) {
                pager.release();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private GiftBaseViewPager.OnPageChangeListener welfarePagerListener = new GiftBaseViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (callBack != null) {
                Category category = topLayout.getCurrentCategory();
                if (category != null) {
                    boolean isWelfare = TextUtils.equals(category.categoryName, "WelfareData");
                    // For the welfare category the stored indicatorIndex is reported unchanged;
                    // only other categories recompute it from the pager position.
                    if (isWelfare) {
                        if (callBack != null) {
                            callBack.onGiftPageChanged(category.indicatorIndex, category.size, true);
                            callBack.onLoadingChanged(hasGiftNewTips());
                        }
                        EventAgentWrapper.onEvent(getContext(), "gift_bonustab");
                    } else {
                        category.indicatorIndex = position - category.startIndex;
                        callBack.onGiftPageChanged(category.indicatorIndex, category.size, false);
                        if (giftList != null) {
                            giftList.removeCategoryTips(category.category_id);
                            callBack.onLoadingChanged(hasGiftNewTips());
                        }
                        EventAgentWrapper.showGiftCatePageNum(BaseApplication.getContext(), category.category_id, "" + category.indicatorIndex);
                    }
                }
            }
            if (pager != null) {
                pager.release();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 设置PK主播列表
     */
    public void setPkAuthor(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> packets) {
        topLayout.setPkAuthor(packets);
    }

    public boolean hasGiftNewTips() {
        // Platform 20 never shows the new-gift tip; otherwise the answer comes from the list, and
        // it is false when no list is set.
        if (platform == 20) {
            return false;
        }
        return giftList != null && giftList.showGiftNewTips();
    }

    public void resetPager(boolean landScape) {
        // Releases the pager, tells the callback the pager is hidden and resets the top layout for
        // the given orientation.
        pager.release();
        if (callBack != null) {
            callBack.onPagerHidden();
        }
        topLayout.resetState(landScape);
    }

    /**
     * Dropping pkInfo means the next opening on a PK platform must pick an author again.
     */
    public void clearSelection() {
        resetPager(false);
        if (pager != null) {
            // The pager is reset after resetPager has restored the portrait top layout.
            pager.reset();
        }
        pkInfo = null;//面板关闭时清空，PK信息，释放资源
    }

    public GiftModel getSelectedGift() {
        // Returns null when the pager is hidden or has no current item view.
        if (pager.getVisibility() == View.VISIBLE) {
            GiftBaseItemView baseView = pager.getCurrentItemView();
            if (baseView != null) {
                return baseView.getGiftModel();
            }
        }
        return null;
    }

    public GiftBaseItemView getSelectedItemView() {
        if (pager.getVisibility() == View.VISIBLE) {
            return pager.getCurrentItemView();
        }
        return null;
    }

    /**
     * 校验竖版滑动规则并返回当前分类角标
     */
    public int getPagerPosition(int position) {
        // In portrait the pager position is mapped to the position of the category whose
        // startIndex to endIndex range contains it, and any position past every range maps to the
        // last index. With ranges 0 to 2 and 3 to 5, position 4 gives the second category's
        // position and position 9 gives 1. In landscape the position is returned unchanged.
        if (!landScape && giftList != null && giftList.category != null) {
            if (giftList.category != null) {
                for (Category category : giftList.category) {
                    if (position <= category.endIndex && position >= category.startIndex) {
                        return category.position;
                    }
                }
                if (giftList.category.size() > 0) {
                    return giftList.category.size() - 1;
                }
            }
            return 0;
        }
        return position;
    }

    public View getCurrentItemView() {
        // Only platforms 1, 15, 25, 17 and 20 return an item view; every other platform, 21 and 26
        // included, returns null.
        switch (platform) {
            case 1:
            case 15:
            case 25:
                if (pager.getVisibility() == View.VISIBLE) {
                    return pager.getCurrentItemView();
                }
                break;
            case 17:
            case 20:
                if (pager.getVisibility() == View.VISIBLE) {
                    return pager.getCurrentItemView();
                }
                break;
        }
        return null;
    }

    /**
     * 回调数据
     */
    public void setGiftPagerCallBack(GiftPagerCallBack callBack) {
        this.callBack = callBack;
        // The pager gets the inner giftSelectListener instead of the callback, so PK handling and
        // pkInfo are added before events are forwarded.
        pager.setGiftPagerCallBack(giftSelectListener);
    }

    public void refreshPager() {
        if (pager != null) {
            pager.refresh();
        }
    }

    private GiftPkTopView.OnPKTopListener pkTopListener = new GiftPkTopView.OnPKTopListener() {//点击头像时的回调

        @Override
        public void onFollowClick(String uid, String liveid) {//关注主播点击方法
            // The uid and liveid arguments are ignored; the selection is reported from the stored
            // pkInfo, and nothing is reported while no author has been chosen.
            if (callBack != null && pkInfo != null) {
                callBack.onSelectionChanged(pkInfo.getUid(), pkInfo.getLiveid());
            }
        }

        @Override
        public void onAuthorSelected(LinkPkGetPkInfoBean.ContextBean.PkinfoBean info) {//点击头像回调
            pkInfo = info;
            callBack.onPkInfoUpdated(info);
        }
    };
    private OnGiftSelectListener giftSelectListener = new OnGiftSelectListener() {
        @Override
        public void onGiftSelected(GiftModel gift) {
            // On PK platforms the chosen gift is also shown in the top layout, and pkInfo is sent
            // with the gift even when it is null.
            if (GiftBaseCache.isPkType(platform)) {
                topLayout.addPkGift(gift);
            }
            if (callBack != null) {
                callBack.onGiftSent(gift, platform, pkInfo);
            }
        }

        @Override
        public void onGiftCleared() {
            if (GiftBaseCache.isPkType(platform)) {
                topLayout.clearPk();
            }
            if (callBack != null) {
                callBack.onPagerShown();
            }
        }

        @Override
        public void onGiftRefresh() {
            // Reports hidden and then shown, so the host redraws the pager.
            if (callBack != null) {
                callBack.onPagerHidden();
                callBack.onPagerShown();
            }
        }

        @Override
        public void onPanelDismiss() {
            if (callBack != null) {
                callBack.onPagerRefresh();
            }
        }

        @Override
        public boolean onSelectBlocked() {
            // Returning true blocks the selection: on PK platforms this happens, with a toast,
            // while no author has been chosen.
            if (GiftBaseCache.isPkType(platform)) {
                if (pkInfo == null) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_select_support_player));
                    return true;
                }
            }
            return false;
        }
    };

    public void releasePager() {
        pager.stopCurrentPage();
    }

    public void setRepeatBean(GiftCustomRepeatBean bean) {
        if (topLayout != null) {
            topLayout.addCustomRepeat(bean);
        }
    }

    public interface OnGiftSelectListener {
        /**
         * 礼物选中
         */
        void onGiftSelected(GiftModel giftModel);

        /**
         * 清除礼物
         */
        void onGiftCleared();

        void onGiftRefresh();

        void onPanelDismiss();

        /**
         * 是否可以选择礼物
         *
         * @return true:不可选
         */
        boolean onSelectBlocked();
    }

    /**
     * Public so it can be read from outside; it is handed to the pager as its error click
     * listener, and a tap there asks the host to close the panel.
     */
    public View.OnClickListener errorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callBack != null) {
                callBack.onPagerClosed();
            }
        }
    };

    public void setSelectedTab(int selectedTab) {
        if (topLayout != null) {
            topLayout.setSelectTab(selectedTab);
        }
        // After the tab changes, layout and callback state are rebuilt for the device's current
        // orientation.
        applyOrientation(DisplayUtils.isLandscape());
    }
}
