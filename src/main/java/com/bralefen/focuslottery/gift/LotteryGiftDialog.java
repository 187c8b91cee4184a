/*
 * Shows a dialog with a paged grid of gifts fetched from GiftManagerCache and hands the gift the
 * user taps to a listener before closing. initViews wires the views and starts loadGifts, whose
 * callback either fills the pager or shows an error view with a retry button. Each page change
 * runs through onPageSelected, which finds the page's category and updates the dot indicator for
 * that category. While it is shown, the dialog is registered on the event bus and closes when a
 * DISMISS_TYPE LotteryEvent arrives.
 */
package com.bralefen.focuslottery.gift;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftPagerView;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.focuslottery.BaseLotteryDialog;
import com.bralefen.focuslottery.bean.LotteryEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.ViewPagerDotIndicator;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotteryGiftDialog extends BaseLotteryDialog {

    private int indicatorSpacing;
    private ViewLoading loadingView;
    private ViewError errorView;
    private ViewPagerDotIndicator pageIndicator;
    private LotteryGiftViewPager giftPager;
    public GiftListBean giftList;
    private OnLotteryGiftSelectedListener giftSelectedListener;

    public LotteryGiftDialog(@NonNull Context context) {
        super(context, R.style.imchatDialog);
    }

    @Override protected int getDialogWidth() {
        return DisplayUtils.dip2px(296f);
    }

    @Override protected void initViews() {
        indicatorSpacing = DisplayUtils.dip2px(5.0F);
        giftPager = (LotteryGiftViewPager) findViewById(R.id.lottery_gift_pagerview);

        pageIndicator = (ViewPagerDotIndicator) findViewById(R.id.lottery_gift_indicator);
        // The shape values come from the 5 dp spacing: if 5 dp is 10 px, the call gets 5 and 20.
        pageIndicator.setIndicatorShape(indicatorSpacing/2,indicatorSpacing*2);
        findViewById(R.id.lottery_dialog_top_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        loadingView = (ViewLoading) findViewById(R.id.lottery_gift_loading);
        errorView = (ViewError) findViewById(R.id.lottery_gift_error);
        // Retry runs the same load again, which shows the loading view and hides this error view.
        errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadGifts();;
            }
        });
        loadGifts();
    }

    public void loadGifts(){
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        // Asks for the list under the "lottery" key with 24 as the second argument; the result
        // comes back through one of the callbacks below.
        GiftManagerCache.getInstance().getGiftList("lottery", 24, new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override public void onSuccess(GiftListBean list) {
                loadingView.setVisibility(View.GONE);
                giftList = list;
                giftPager.setVisibility(View.VISIBLE);
                giftPager.setLandScape(false);
                giftPager.setGiftLists(list.giftPortTabModels);
                // Removing before adding keeps a single copy of the listener when a retry leads to
                // a second successful load.
                giftPager.removeOnPageChangeListener(pageChangeListener);
                giftPager.addOnPageChangeListener(pageChangeListener);
                giftPager.setGiftPagerCallBack(giftSelectListener);
                // Sets the indicator for the first page at once, without waiting for a swipe.
                onPageSelected(0);
            }

            @Override public void onRepeatList(List<GiftCustomRepeatBean> beans) {

            }

            @Override public void onFailure() {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override protected int getAnimationStyle() {
        return R.style.RightPushAnimation;
    }

    @Override protected int getLayoutId() {
        return R.layout.lottery_gift_layout;
    }

    private GiftBaseViewPager.OnPageChangeListener pageChangeListener =
        new GiftBaseViewPager.OnPageChangeListener() {

            @Override public void onPageScrolled(int position, float positionOffset,
                                                 int positionOffsetPixels) {

            }

            // The qualified call is required, because an unqualified onPageSelected here would
            // call this listener method itself and recurse.
            @Override public void onPageSelected(int position) {
                LotteryGiftDialog.this.onPageSelected(position);
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        };

    private void updateIndicator(int index, int size) {
        // With more than one page the dots mark the current page. A single page hides them with
        // INVISIBLE, which keeps their space in the layout.
        if (size > 1) {
            if (pageIndicator.getVisibility() != View.VISIBLE) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            pageIndicator.setCurrentIndexAndCount(index, size);
        } else {
            if (pageIndicator.getVisibility() == View.VISIBLE) {
                pageIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onPageSelected(int index) {
        if (giftList.category != null) {
            if (giftList.category != null && giftList.category.size() > 0) {
                // The returned position is used as a list index, so each category's position has
                // to equal its place in giftList.category.
                int pos = getCategoryIndex(index);
                Category category = giftList.category.get(pos);
                if (category != null) {
                    // Turns the pager index into a place inside the category: a category spanning
                    // pages 4 to 7, with page 6 selected, gives indicator index 2 out of
                    // category.size.
                    category.indicatorIndex = index - category.startIndex;
                    updateIndicator(category.indicatorIndex, category.size);
                }
            }
        }
    }

    /**
     * Finds the category whose startIndex to endIndex range holds the page, counting both ends.
     * With ranges 0 to 3 and 4 to 7, page 5 gives the second category's position, and page 9 falls
     * back to the last index, 1. If there is no list or no categories, the page index is returned
     * unchanged; an empty category list gives -1.
     */
    public int getCategoryIndex(int giftIndex) {
        if(giftList == null || giftList.category == null){
            return giftIndex;
        }
        for (Category cc : giftList.category) {
            if (cc.endIndex >= giftIndex && cc.startIndex <= giftIndex) {
                return cc.position;
            }
        }
        if(giftList.category.size()>0){
            return giftList.category.size() - 1;
        }
        return -1;
    }

    public void setOnGiftSelectedListener(OnLotteryGiftSelectedListener listener) {
        giftSelectedListener = listener;
    }

    private GiftPagerView.OnGiftSelectListener giftSelectListener = new GiftPagerView.OnGiftSelectListener() {
        // Only when a listener is set is the selection passed on and the dialog closed; otherwise
        // the tap is ignored.
        @Override public void onGiftSelected(GiftModel giftBean) {
            if (giftSelectedListener != null) {
                giftSelectedListener.onGiftSelected(giftBean);
                dismiss();
            }
        }

        @Override public boolean onSelectBlocked() {
            return false;
        }

        @Override public void onGiftCleared() {

        }

        @Override public void onPanelDismiss() {

        }

        @Override public void onGiftRefresh() {

        }
    };

        /**
         * Registers on each showing, checking first because greenrobot EventBus throws when the
         * same subscriber registers twice; any exception is swallowed after the dialog is already
         * shown.
         */
        @Override public void show() {
        super.show();
        try{
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
        }catch (Exception e){

        }
    }

    /**
     * Unregisters on every close, whether it comes from the back button, a chosen gift or an
     * event, so the bus keeps no reference to a closed dialog.
     */
    @Override public void dismiss() {
        super.dismiss();
        try{
            if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().unregister(this);
            }
        }catch (Exception e){

        }
    }

    /**
     * Delivered on the main thread, so dismiss works on the views there; only DISMISS_TYPE events
     * close the dialog, and only while it is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(LotteryEvent event) {
        if(event!= null && event.eventType == LotteryEvent.Event.DISMISS_TYPE){
            if(isShowing()){
                dismiss();
            }
        }
    }

    public interface OnLotteryGiftSelectedListener {
        public void onGiftSelected(GiftModel gift);
    }
}
