/*
 * Runs a vertical pager of loading placeholders on top of one shared detail page view, which plays
 * whichever feed the pager selects. Subclasses supply the page view, the source type and intent
 * handling, and must assign loadingsAdapter before calling setItems. Each selection resets the
 * page view, loads the related feed for that position, shows the placeholder's loading text, moves
 * the indicators, locks paging for 300 ms and precaches nearby feeds. The page view reports back
 * through the PageCallback methods. onPageStart hides the placeholder, hands touches back to the
 * pager and may schedule a one-time double-click guide.
 */
package com.bralefen.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.viewcontroller.ActivityEventListener;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.view.DetailGuideView;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.adapter.BaseLoadingsAdapter;
import com.bralefen.video.callback.PageCallback;
import com.bralefen.video.callback.VideoPlayManager;
import com.bralefen.video.callback.VideoPlayManagerProvider;
import com.bralefen.video.indicator.VideoPagerIndicators;
import com.bralefen.video.view.BaseDetailPageView;
import com.bralefen.video.view.VideoCommentsView;
import com.bralefen.view.MyViewPager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.views.loadmore.RefreshLoadMoreLayout;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;

import net.qihoo.videocloud.LocalServer;

public abstract class BaseFocusDetailActivity extends BaseFragmentActivity implements WeakHandler.IHandler,
        BaseLoadingsAdapter.VideoLoadingsCallback,
        PageCallback, VideoPlayManagerProvider,
        MyViewPager.OnPageChangeListener, RefreshLoadMoreLayout.CallBack {

    public static final String LOG_TAG = "FocusDetailActivity";
    /**
     * Pages precached on each side of the current one; at position 7 that is pages 2 to 12,
     * clamped to the adapter's bounds.
     */
    public static final int PRECACHE_RANGE = 5;

    /**
     * Delay between a page starting and the guide appearing.
     */
    private static final int GUIDE_DELAY_MS = 5000;

    private static final int MSG_ENABLE_SCROLL = 9;

    /**
     * Static and shared by every instance of this screen; the guide runnable is posted here and
     * removed from it in showGuide, onPageSelected and cancelGuide.
     */
    protected static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * A single view reused for every pager position, and also returned as the play manager.
     */
    protected BaseDetailPageView pageView;
    protected VerticalViewPager loadingsPager;
    /**
     * Used by setItems without a null check, so a subclass must assign it first.
     */
    protected BaseLoadingsAdapter loadingsAdapter;
    protected VideoPagerIndicators pagerIndicators;

    /**
     * The placeholder last fetched by showLoading; it is null when the adapter has no view for the
     * current item.
     */
    private LiveLoadingView loadingView;
    /**
     * Non-null only while a guide is on screen; hasGuide reads it.
     */
    private DetailGuideView guideView;

    /**
     * Becomes true once the guide has run or the stored flag says it was already seen; showGuide
     * and the runnable both stop on it.
     */
    private boolean hasSwitchGuided = false;

    private WeakHandler handler = new WeakHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(onLoadStarted());

        ViewGroup contentContainer = (ViewGroup) findViewById(R.id.content_container);

        pageView = createPageView();
        pageView.attach(this, getSourceType());
        pageView.setCustomContainer((ViewGroup) findViewById(R.id.container));
        pageView.setPageCallback(this);
        pageView.setCommentsView((VideoCommentsView) findViewById(R.id.video_comments));
        setPageView(pageView);
        contentContainer.addView(pageView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loadingsPager = (VerticalViewPager) findViewById(R.id.vp_loadings);
        loadingsPager.setTouchView(pageView.getView());
        loadingsPager.setLand(false);
        // The pager starts without taking touches; onPageStart or onLoadFailed turn dispatch back
        // on.
        loadingsPager.setDispatch(false);

        pagerIndicators = (VideoPagerIndicators) findViewById(R.id.pager_indicators);

        hasSwitchGuided = DetailGuideView.isGuided("tag_double_click");

        // Runs after every view is found, so a subclass may call setItems from it.
        handleIntent(getIntent());
    }

    /**
     * The listener is added after setCurrentItem, so this initial jump is not reported here; the
     * first selection arrives through onPositionReady instead.
     */
    protected void setItems(ArrayList<? extends Parcelable> feeds, int defaultPos) {
        loadingsAdapter.setCallback(this);

        loadingsPager.setAdapter(loadingsAdapter);
        loadingsAdapter.setCurrentPosition(defaultPos);
        loadingsAdapter.setData(feeds);
        loadingsPager.setCurrentItem(defaultPos);
        loadingsPager.addOnPageChangeListener(this);
        pagerIndicators.notifyCountChanged(Utils.size(feeds), defaultPos);
    }

    private void showGuide() {
        LivingLog.log(LOG_TAG, "showGuide:mHasSwitchGuided:", hasSwitchGuided);
        // Skips when the guide was already shown or is on screen now.
        if (hasSwitchGuided || hasGuide()) {
            return;
        }

        // Drops any pending post, so repeated page starts leave at most one scheduled guide.
        MAIN_HANDLER.removeCallbacks(showGuideRunnable);

        // Re-reads the stored flag, which may have changed since onCreate.
        final boolean hasGuided = DetailGuideView.isGuided("tag_double_click");
        LivingLog.log(LOG_TAG, "showGuide:hasGuided:", hasGuided);
        if (hasGuided) {
            hasSwitchGuided = true;
        } else {
            MAIN_HANDLER.postDelayed(showGuideRunnable, GUIDE_DELAY_MS);
        }
    }

    /**
     * Sets the flag before adding the view, so the guide appears at most once per instance. If a
     * notification dialog is showing it returns without setting the flag, so a later post can
     * still show it. If the container is missing, the flag stays true and no guide appears.
     */
    private Runnable showGuideRunnable = new Runnable() {

        @Override
        public void run() {
            if (hasSwitchGuided) {
                return;
            }

            if (OpenAppNotificationApi.getInstance().dialogShowing) {
                return;
            }

            hasSwitchGuided = true;

            final ViewGroup container = (ViewGroup) findViewById(R.id.container);
            if (container == null) {
                return;
            }

            final DetailGuideView guide = new DetailGuideView(BaseFocusDetailActivity.this);
            guide.setDetailGuideListener(new DetailGuideView.DetailGuideListener() {

                @Override
                public void onGuideDismissed() {
                    // On dismissal the guide removes itself, and hasGuide turns false again.
                    container.removeView(guide);

                    setGuideView(null);
                }
            });
            guide.showGuide("tag_double_click");

            container.addView(guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            setGuideView(guide);
        }
    };

    protected ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }

    protected abstract void handleIntent(Intent intent);

    protected abstract BaseDetailPageView createPageView();

    protected abstract int getSourceType();

    // The page view follows this screen's resume, pause, destroy and configuration changes.
    private void setPageView(final BaseDetailPageView page) {
        registerActEventListener(new ActivityEventListener() {
            @Override
            public void onActivityStart() {
            }

            @Override
            public void onActivityResume() {
                page.onResume();
            }

            @Override
            public void onActivityPause() {
                page.onPause();
            }

            @Override
            public void onActivityStop() {
            }

            @Override
            public void onActivityDestroy() {
                page.onDestroy();
            }

            @Override
            public void onActivityConfigurationChanged(Configuration newConfig) {
                page.onConfigurationChanged(newConfig);
            }
        });
    }

    @Override
    public VideoPlayManager getPlayManager() {
        // The page view serves as the play manager.
        return pageView;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed when the page view consumes it (isLiveMode is the page's back handler).
        if (pageView.isLiveMode()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void enableScroll() {
        loadingsPager.setCanScroll(true);
    }

    @Override
    public void disableScroll() {
        loadingsPager.setCanScroll(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LivingLog.log(LOG_TAG, "onPageScrolled:position:", position, "positionOffset:", positionOffset, "positionOffsetPixels:", positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    /**
     * 0 counts as idle here; isScrolling reports any other state as scrolling.
     */
    private int scrollState = 0;

    @Override
    public boolean isScrolling() {
        return scrollState != 0;
    }

    @Override
    public void onPositionReady(int defaultPos) {
        LivingLog.log(LOG_TAG, "onDefaultPageSelected:defaultPos:", defaultPos);

        onPageSelected(defaultPos);
    }

    /**
     * Only touches the placeholders the pager currently holds as children.
     */
    private void resetLoadings() {
        LivingLog.e(LOG_TAG, "resetLoadings");

        final int childCount = loadingsPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = loadingsPager.getChildAt(i);
            if (child instanceof LiveLoadingView) {
                LiveLoadingView loadingView = (LiveLoadingView) child;
                loadingView.resetBackground();
            }
        }
    }

    private void showLoading() {
        LivingLog.log(LOG_TAG, "showLoading:curItem:", loadingsPager.getCurrentItem());

        // Stops the pager from taking touches until the page starts or fails.
        loadingsPager.setDispatch(false);

        // Shows the network-unavailable text when there is no connection, otherwise the waiting
        // text.
        final String loadingText = !NetworkUtils.isNetworkConnected(BaseApplication.getContext())
                ? StringUtils.getAppString(R.string.video_network_unavailable) : StringUtils.getAppString(R.string.live_waiting);
        loadingView = loadingsAdapter.getLoadingView(loadingsPager.getCurrentItem());
        if (loadingView != null) {
            loadingView.show(loadingText);
        }
    }

    @Override
    public void onPageStart() {
        LivingLog.log(LOG_TAG, "onPageStart:curItem:", loadingsPager.getCurrentItem());

        loadingsPager.setDispatch(true);

        loadingsAdapter.hideLoadingAt(loadingsPager.getCurrentItem());

        LivingLog.log(LOG_TAG, "onPageStart:", loadingsAdapter.getLoadingView(loadingsPager.getCurrentItem()) == loadingView);

        showGuide();
    }

    @Override
    public void onLoadMoreDone() {
        // Hides the indicators when the adapter holds zero or one item.
        if (loadingsAdapter.getCount() <= 1) {
            pagerIndicators.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onPageSelected(int position) {
        LivingLog.log(LOG_TAG, "onPageSelected:position:", position);

        // A repeated selection of the same position does nothing.
        if (currentPosition == position) {
            return;
        }

        // A pending guide is cancelled so it does not pop up during a switch.
        if (!hasSwitchGuided) {
            MAIN_HANDLER.removeCallbacks(showGuideRunnable);
        }

        pageView.resetFeed();

        resetLoadings();

        loadingsPager.setDispatch(false);

        // The adapter's item title is passed to the page view as the source id.
        String sourceId = loadingsAdapter.getItemTitle(position);
        pageView.loadRelateFeed(sourceId);

        showLoading();

        // False on the first selection (currentPosition -1), so the indicators do not scroll and
        // the last-page hook cannot fire. Moving 3 to 4 calls scrollUp(4); moving 4 to 3 calls
        // scrollDown(3).
        boolean isForward = currentPosition != -1 && position > currentPosition;

        if (currentPosition != -1) {
            if (isForward) {
                pagerIndicators.scrollUp(position);
            } else {
                pagerIndicators.scrollDown(position);
            }
        }

        // paging is locked briefly and re-enabled by MSG_ENABLE_SCROLL
        loadingsPager.setCanScroll(false);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_ENABLE_SCROLL), 300);

        // Updated before precaching and the last-page check, and used by the next call's direction
        // test.
        currentPosition = position;

        precacheAround(position);

        // With 10 items, a forward move to position 9 fires the hook; single-item lists and
        // backward moves never do.
        if (loadingsAdapter.getCount() > 1 && position == loadingsAdapter.getCount() - 1 && isForward) {
            onLastPageReached();
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onLastPageReached() {
    }

    // asks the local video server to precache the feeds near the given page
    private void precacheAround(int position) {
        int start = Math.max(position - PRECACHE_RANGE, 0);
        // With 3 items at position 1, start is 0 and end is 2; with an empty adapter, end is -1
        // and the loop does not run. Items that are not VideoFeed are skipped.
        int end = Math.min(position + PRECACHE_RANGE, loadingsAdapter.getCount() - 1);
        for (int i = start; i <= end; i++) {
            final Object obj = loadingsAdapter.getItem(i);
            if (!(obj instanceof VideoFeed)) {
                continue;
            }

            final VideoFeed feed = (VideoFeed) obj;
            LocalServer.doPrecache(feed.relateid, feed.mp4, 800);
        }
    }

    /**
     * -1 means nothing has been selected yet.
     */
    protected int currentPosition = -1;

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == MSG_ENABLE_SCROLL) {
            loadingsPager.setCanScroll(true);
        }
    }

    @Override
    public void onFinishRequested() {
        finish();
    }

    @Override
    public void cancelGuide() {
        MAIN_HANDLER.removeCallbacks(showGuideRunnable);
    }

    @Override
    public void scheduleGuide() {
        // Posts without checking any flags; the runnable's own checks decide whether a guide
        // appears.
        MAIN_HANDLER.postDelayed(showGuideRunnable, GUIDE_DELAY_MS);
    }

    @Override
    public void setGuideView(DetailGuideView guideView) {
        this.guideView = guideView;
    }

    @Override
    public boolean hasGuide() {
        return this.guideView != null;
    }

    @Override
    public DetailGuideView getGuideView() {
        return guideView;
    }

    @Override
    public int getCount() {
        return loadingsAdapter.getCount();
    }

    @Override
    public boolean isRefreshEnabled() {
        // Pull-to-refresh is off for this screen.
        return false;
    }

    @Override
    public void onRefresh() {
        ToastUtils.showToastText(this, "onRefresh");
    }

    @Override
    public void onLoadMore() {
        ToastUtils.showToastText(this, "onLoadMore");
    }

    @Override
    public void onVideoSwitched() {
    }

    @Override
    public void onLoadFailed() {
        // The failed page lets the pager take touches again, so it can be swiped away.
        loadingsPager.setDispatch(true);
    }

    @Override
    public void onRequestStart() {
        showLoading();
    }

    @Override
    public void onOriginCheckStart() {
        showLoading();
    }

    @Override
    public boolean isPageActive() {
        // Reports inactive once the activity is finishing.
        return !isFinishing();
    }

    @Override
    public void onCommentsOpened() {
        // Paging stays locked while comments are open and unlocks when they close.
        disableScroll();
    }

    @Override
    public void onCommentsClosed() {
        enableScroll();
    }

    @Override
    public void onControlsHidden() {
        // Control visibility is tracked through the indicators, which isControlsVisible reads
        // back.
        pagerIndicators.setVisibility(View.GONE);
    }

    @Override
    public boolean isControlsVisible() {
        return pagerIndicators.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isPopupShowing() {
        // This screen shows no popup of its own.
        return false;
    }

    @Override
    public View getPopupButton() {
        return null;
    }

    /**
     * Supplies the layout that onCreate passes to setContentView.
     */
    private int onLoadStarted() {
        return R.layout.activity_focus_detail;
    }
}
