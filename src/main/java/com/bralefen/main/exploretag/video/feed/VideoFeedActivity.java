/*
 * Shows a video feed screen for one tag, given as the "tag" intent extra, and closes at once when
 * that extra is empty. On resume it loads through VideoFeedDataLoader while the pager has no
 * pages; the head result builds up to two VideoFeedFragment pages and fills the banner header, the
 * share button and the participate button. The sticky header, view pager and pull-to-refresh
 * layout coordinate through listeners: refresh is allowed only with the header fully expanded, and
 * load-more follows the stick state. Scroll direction from either the sticky header or the page
 * lists slides the participate button with a three-state animation guard.
 */
package com.bralefen.main.exploretag.video.feed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.profile.views.NoScrollViewPager;
import com.bralefen.profile.views.StickyNavLayout;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.listview.header.RefreshHeaderMum4CustomSwipeLayout;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedActivity extends BaseFragmentActivity {
    /**
     * States of the participate button animation: show starts only from STATE_HIDDEN, the default
     * zero value of animationState; hide starts only from STATE_SHOWN; and STATE_ANIMATING blocks
     * both until the running animator ends.
     */
    private static final int STATE_HIDDEN = 0;
    /**
     * 动画进行中
     */
    private static final int STATE_ANIMATING = 1;
    private static final int STATE_SHOWN = 2;
    private static final String TAG = "VideoFeedActivity";
    private TopBarView topBar;
    private String tag;
    private VideoFeedPagerAdapter pagerAdapter;
    private VideoFeedDataLoader dataLoader;
    private NoScrollViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView headerText;
    private View headerContainer;
    private View contentContainer;
    private ViewError errorView;
    private ViewLoading loadingView;
    private ViewEmpty emptyView;
    /**
     * Only the scroll state change does work here; the other two overrides just call the
     * superclass.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            LivingLog.log("jdoe", "onPageScrollStateChanged-state=" + state);
            if (swipeLayout != null) {
                // Pull-to-refresh is enabled only when paging has settled and the sticky header is
                // fully expanded (scroll percent 0). During a swipe, or with the header partly
                // scrolled away, it is disabled.
                swipeLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE && stickyNavLayout.getScrollPercent() == 0);
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once paging settles and the header is not fully stuck (percent below 1), the
                // page now shown is scrolled back to its top.
                if (stickyNavLayout.getScrollPercent() < 1.0f) {
                    // instantiateItem is used here to fetch the fragment for the current page from
                    // the adapter, the same lookup the refresh and stick listeners use.
                    VideoFeedFragment currentFragment = (VideoFeedFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    currentFragment.scrollToTop();
                }
            }
        }
    };
    private SharePopupMenu sharePopupMenu;
    private CustomSwipeRefreshLayout swipeLayout;
    private CustomSwipeRefreshLayout.OnRefreshListener refreshListener = new CustomSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void a() {
            VideoFeedFragment currentFragment = (VideoFeedFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            currentFragment.refresh();
        }
    };
    private StickyNavLayout stickyNavLayout;
    /**
     * Last value passed to onScrollPercentChanged; -1 means none yet, so the first call gives a
     * delta of 0 and moves no button.
     */
    float lastScrollY = -1;
    private StickyNavLayout.onStickStateChangeListener stickStateListener = new StickyNavLayout.onStickStateChangeListener() {
        @Override
        public void onStickStateChanged(boolean stickState) {
            // 设置加载更多是否可用在这里处理
            final Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment instanceof MeFragmentListener) {
                MeFragmentListener loader = (MeFragmentListener) fragment;
                loader.setLoadMoreEnabled(stickState);
            }
        }

        @Override
        public void onScrollPercentChanged(float currentY) {
            if (!Float.isNaN(currentY)) {
                if (lastScrollY == -1) {
                    lastScrollY = currentY;
                }
                // The direction of the sticky scroll picks the animation: e.g. 0.2 then 0.5 gives
                // +0.3 and calls showParticipateButton, a negative delta calls
                // hideParticipateButton, and zero does nothing.
                float deltaY = currentY - lastScrollY;
                if (deltaY > 0) {
                    showParticipateButton();
                } else if (deltaY < 0) {
                    hideParticipateButton();
                }
                lastScrollY = currentY;
            }
            // A NaN value is unequal to 0, so it also lands in the else branch. Away from the top
            // the refresh listener is detached as well as the layout being disabled.
            if (currentY == 0) {
                swipeLayout.setEnabled(true);
                swipeLayout.setOnRefreshListener(refreshListener);
            } else {
                swipeLayout.setEnabled(false);
                swipeLayout.setOnRefreshListener(null);
            }

        }
    };
    private VideoShare share;
    /**
     * Distance in pixels the button animates through; it is set only in onListScrolled, so it
     * stays 0 until that method first runs.
     */
    private int participateTranslation;
    private int participateMarginBottom;
    private ImageView participateView;
    private int animationState;
    /**
     * Target of the participate button, taken from the first card's button_url; the click handler
     * may append a label query to it in place.
     */
    private String jumpUrl;

    /**
     * Does nothing once the activity is destroyed; otherwise calls b() on the swipe layout only
     * when its c() returns true.
     */
    public void stopRefreshing() {
        if (isDestroy) {
            return;
        }
        if (swipeLayout != null && swipeLayout.c()) {
            swipeLayout.b();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_feed);
        tag = getIntent().getStringExtra("tag");
        // The tag is required: it names the title, builds the loader keys and labels the
        // participate target.
        if (TextUtils.isEmpty(tag)) {
            finish();
            return;
        }
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(tag);
        topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.me_header_share_btn_selector, 0, 0, 0);
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClicked(view);
            }
        });
        // The share button starts hidden and becomes visible only when updateShareData finds a
        // share URL.
        topBar.rightButton.setVisibility(View.GONE);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_stickynavlayout_indicator);
        tabStrip.setTextColorStateList(R.drawable.tab_text_color_black);
        viewPager = (NoScrollViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        swipeLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        RefreshHeaderMum4CustomSwipeLayout header = new RefreshHeaderMum4CustomSwipeLayout(this);
        swipeLayout.setCustomHeadview(header);
        swipeLayout.b(false);
        swipeLayout.setRefreshMode(2);
        swipeLayout.setEnableRefreshingReturnToHeaderTop(true);
        swipeLayout.setOnRefreshListener(refreshListener);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stick);
        stickyNavLayout.setOnStickStateChangeListener(stickStateListener);
        //tab栏点击事件监听
        tabStrip.setOnPagerTabClickListener(new PagerSlidingTabStrip.OnPagerTabClickListener() {
            @Override
            public void a(int tabIndex) {
                // Each tab click logs the tab title, or "" when the title is null.
                CharSequence title = pagerAdapter.getPageTitle(tabIndex);
                EventAgentWrapper.onEvent(VideoFeedActivity.this, "video_topic_tab_show", "rank", title == null ? "" : title.toString());
                // Tapping the selected tab scrolls its list to the top. Tapping another tab first
                // rewinds that target page when the header is not fully stuck, then switches to
                // it.
                if (tabIndex == viewPager.getCurrentItem()) {
                    VideoFeedFragment fragment = (VideoFeedFragment) pagerAdapter.instantiateItem(viewPager, tabIndex);
                    fragment.scrollToTop();
                } else {
                    if (stickyNavLayout.getScrollPercent() < 1) {
                        VideoFeedFragment fragment = (VideoFeedFragment) pagerAdapter.instantiateItem(viewPager, tabIndex);
                        fragment.scrollToTop();
                    }
                    viewPager.setCurrentItem(tabIndex);
                }
            }
        });
        tabStrip.setDrawIndicator(false);
        headerText = (TextView) findViewById(R.id.video_header_view);
        headerContainer = findViewById(R.id.header_container);
        pagerAdapter = new VideoFeedPagerAdapter(getSupportFragmentManager());
        // Both loader keys derive from the tag, e.g. tag "cats" gives "tag_cats" and
        // "video_banner_cats".
        String bannerKey = "video_banner_" + tag;
        String tagKey = "tag_" + tag;
        dataLoader = new VideoFeedDataLoader(tagKey, bannerKey);

        participateView = (ImageView) findViewById(R.id.participate_view);
        participateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login and nothing else happens, not even the join
                // event.
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(VideoFeedActivity.this);
                    return;
                }
                EventAgentWrapper.onEvent(VideoFeedActivity.this, "video_topic_join");
                // Without a card URL the button opens the local video page labelled "#tag#",
                // unless VideoUtil.needBindForShoot() asks for the tip instead.
                if (TextUtils.isEmpty(jumpUrl)) {
                    if (VideoUtil.needBindForShoot()) {
                        VideoUtil.showTakeVideoTip(VideoFeedActivity.this);
                    } else {
                        EventAgentWrapper.onEvent(VideoFeedActivity.this, "start_making_video", "from", "topic");
                        LocalVideoManager.startLocalVideoPage(VideoFeedActivity.this, true, "video_tag", "#" + tag + "#", -1);
                    }
                } else {
                    // The label is appended only when the URL has no query yet, e.g. tag "my cat"
                    // adds "?label=my%20cat". Because jumpUrl itself is overwritten, later clicks
                    // find "?" and do not append again.
                    if (jumpUrl.indexOf("?") < 0) {
                        jumpUrl = jumpUrl + "?label=" + Uri.encode(tag);
                    }
                    // The local video deep link gets the same needBindForShoot check; any other
                    // URL opens through JumpUtils.H5Inner.
                    if (jumpUrl.startsWith("videoapp://videoapp.example/goto/localvideo") && VideoUtil.needBindForShoot()) {
                        VideoUtil.showTakeVideoTip(VideoFeedActivity.this);
                    } else {
                        JumpUtils.H5Inner.create(jumpUrl).start(VideoFeedActivity.this);
                    }
                }
            }
        });
        contentContainer = findViewById(R.id.content_container);
        errorView = (ViewError) findViewById(R.id.view_error);
        // Retry from the error view shows the loading view and reruns the same full load.
        errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingState();
                loadFeeds();
            }
        });
        loadingView = (ViewLoading) findViewById(R.id.view_loading);
        emptyView = (ViewEmpty) findViewById(R.id.view_empty);

        participateMarginBottom = getResources().getDimensionPixelOffset(R.dimen.video_participate_margin_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen loads only while the adapter has no pages, so each resume after an error or
        // an empty result retries, while a filled pager is not reloaded.
        if (pagerAdapter.getCount() == 0) {
            showLoadingState();
            loadFeeds();
        }
    }

    private void loadFeeds() {
        // Only head results drive this screen; handleCardResult turns one into pages, banner,
        // share data and button state.
        dataLoader.requestRefresh(new RecyclerListViewWrapper.RefreshCallback<VideoFeedWithCard, VideoFeedData>() {

            @Override
            public void onFootResult(VideoFeedData videoFeedData, boolean isRefresh, boolean fromUser) {
                handleFeedResult(videoFeedData, isRefresh, fromUser);
            }

            @Override
            public void onHeadResult(VideoFeedWithCard videoFeedWithCard, boolean isRefresh, boolean fromUser) {
                handleCardResult(videoFeedWithCard, isRefresh, fromUser);
            }

            public void handleCardResult(VideoFeedWithCard videoFeedWithCard, boolean isRefresh, boolean fromUser) {
                // A result that is not a refresh, or is null, shows the error view and changes
                // nothing else.
                if (!isRefresh || videoFeedWithCard == null) {
                    showErrorState();
                } else {
                    // Pages are built in order: manual_hot, then feeds, each only when its data
                    // list is non-empty; manual_new is not shown. With one page the tab strip is
                    // hidden, and with zero the empty view is shown.
                    List<VideoFeedFragment> fragments = new ArrayList<VideoFeedFragment>();
                    VideoFeedData videoFeedData = videoFeedWithCard.feedData;
                    // When feedData is null, the pager and the state views are left untouched, but
                    // the banner, share and button updates below still run.
                    if (videoFeedData != null) {
                        VideoFeedInfo manualHot = videoFeedData.manual_hot;
                        VideoFeedInfo feeds = videoFeedData.feeds;
                        if (manualHot != null && !CollectionUtils.isEmpty(manualHot.data)) {
                            fragments.add(VideoFeedFragment.newInstance(manualHot));
                        }
                        if (feeds != null && !CollectionUtils.isEmpty(feeds.data)) {
                            fragments.add(VideoFeedFragment.newInstance(feeds));
                        }
                        pagerAdapter.setFragments(fragments);
                        // The adapter is set on the pager before the tab strip is bound to it, so
                        // the strip is bound to a pager that already has the new page list.
                        viewPager.setAdapter(pagerAdapter);
                        tabStrip.setViewPager(viewPager);
                        if (fragments.size() < 2) {
                            tabStrip.setVisibility(View.GONE);
                        } else {
                            tabStrip.setVisibility(View.VISIBLE);
                        }
                        if (fragments.size() > 0) {
                            showContent();
                        } else {
                            showEmptyState();
                        }
                    }
                    // The banner text is the first card's title; a missing list, a null first card
                    // or an empty title leaves it empty.
                    List<CardInfo> cardInfoArr = videoFeedWithCard.cardInfos;
                    String banner = null;
                    if (!CollectionUtils.isEmpty(cardInfoArr)) {
                        CardInfo items = cardInfoArr.get(0);
                        if (items != null) {
                            banner = items.title;
                        }
                    }
                    // Layout params are created when absent so that their height can be set below.
                    ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        headerContainer.setLayoutParams(params);
                    }
                    if (!TextUtils.isEmpty(banner)) {
                        headerContainer.setVisibility(View.VISIBLE);
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        headerText.setText(banner);
                    } else {
                        // Without a banner the header shrinks to a height of 1 pixel with empty
                        // text; its visibility is not changed here.
                        params.height = 1;
                        headerText.setText("");
                    }
                    headerContainer.requestLayout();
                    // videoFeedData may be null here, in which case updateShareData hides the
                    // share button.
                    updateShareData(videoFeedData);
                    updateParticipateButton(cardInfoArr);
                }
            }

            public void handleFeedResult(VideoFeedData videoFeedData, boolean isRefresh, boolean fromUser) {
                // Footer results are not used on this screen.
            }
        }, false);
    }

    /**
     * The button shows only when the first card has a non-empty button_url, which also becomes
     * jumpUrl. Otherwise the button is hidden and jumpUrl keeps its previous value.
     */
    private void updateParticipateButton(List<CardInfo> cardInfoArr) {
        boolean showButton = false;
        if (!CollectionUtils.isEmpty(cardInfoArr)) {
            CardInfo info = cardInfoArr.get(0);
            String buttonUrl = info == null ? null : info.button_url;
            if (!TextUtils.isEmpty(buttonUrl)) {
                jumpUrl = buttonUrl;
                showButton = true;
            }
        }
        if (showButton) {
            participateView.setVisibility(View.VISIBLE);
        } else {
            participateView.setVisibility(View.GONE);
        }
    }

    /**
     * Each of these four state methods shows exactly one of content, loading, empty and error, and
     * hides the other three.
     */
    private void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        contentContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorState() {
        contentContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        contentContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void onShareClicked(View view) {
        // The popup is created on the first click and reused afterwards. The share button is
        // visible only after updateShareData stored a share with a URL, which is when share gets
        // read here.
        if (sharePopupMenu == null) {
            sharePopupMenu = new SharePopupMenu(view.getContext());
        }
        // The current user id is passed as the source id.
        String feedId = UserUtils.getUserId();
        sharePopupMenu.setH5Share("video_tag", share.url, share.title, share.text, share.img, "video_list");
        sharePopupMenu.setSourceInfo(feedId, "video_list", "resource_video_list");
        sharePopupMenu.showPopup();
    }

    private void updateShareData(VideoFeedData videoFeedData) {
        VideoShare videoshare = videoFeedData == null ? null : videoFeedData.share;
        // A share object without a url is still stored, but the button stays hidden.
        if (videoshare != null && videoshare.url != null) {
            topBar.rightButton.setVisibility(View.VISIBLE);
        } else {
            topBar.rightButton.setVisibility(View.GONE);

        }
        this.share = videoshare;
    }

    public void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The translation is recomputed on every call from the current button height, e.g. a
        // margin of 20 px and a height of 120 px give 140 px.
        participateTranslation = participateMarginBottom + participateView.getHeight();
        // A negative dy calls hideParticipateButton, a positive one calls showParticipateButton,
        // and zero does nothing.
        if (dy < 0) {
            hideParticipateButton();
        } else if (dy > 0) {
            showParticipateButton();
        }
    }

    public void showParticipateButton() {
        // Animates translationY from 0 to participateTranslation over 200 ms and reaches
        // STATE_SHOWN only when the animator ends; calls made while already animating or shown are
        // ignored.
        if (animationState == STATE_HIDDEN) {
            animationState = STATE_ANIMATING;
            ValueAnimator animator = ValueAnimator.ofFloat(0, participateTranslation);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    participateView.setTranslationY((Float) animator.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animationState = STATE_SHOWN;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    public void hideParticipateButton() {
        // This is the reverse of the show animation, from participateTranslation back to 0 over
        // 500 ms. It starts only from STATE_SHOWN and sets STATE_HIDDEN when the animator ends.
        if (animationState == STATE_SHOWN) {
            animationState = STATE_ANIMATING;
            ValueAnimator animator = ValueAnimator.ofFloat(participateTranslation, 0);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    participateView.setTranslationY((Float) animator.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animationState = STATE_HIDDEN;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }
}
