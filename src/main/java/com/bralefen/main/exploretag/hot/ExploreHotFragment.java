/*
 * Shows a two-column grid of live feeds inside a pull-to-refresh list wrapper, fed by an adapter
 * and a paging data loader. onViewCreated builds the list, grid layout manager, auto-play
 * controller, live scheduler and negative-feedback handler once, then either restores saved
 * adapter data and offset or starts a refresh. Item clicks go through itemListener to navigation
 * and statistics. A not-like click hands the item position to the handler, and onFootLoaded
 * settles it when the next page arrives. The fragment also listens for urgent activity pushes and
 * shows a tappable image for them.
 */
package com.bralefen.main.exploretag.hot;

import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.TitleCategoryBean;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.imageloader.LoopCountAnimationBackend;
import com.engine.logfile.LogManager;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.bralefen.advertmanager.AdReportManager;
import com.bralefen.bean.ActionIcon;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BannerInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.exploretag.ScheduleHelperImpl;
import com.bralefen.main.exploretag.negativefeedback.LoadHelper;
import com.bralefen.main.exploretag.negativefeedback.NegativeFeedBackHandler;
import com.bralefen.main.exploretag.negativefeedback.PostNotLikeUseCase;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.LiveAutoPlayController;
import com.bralefen.main.feed.stagged.component.HotFeedGridView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;
import com.bralefen.network.NetWorkBean;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.PushUrgentBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Response;

public class ExploreHotFragment extends BaseExploreFragment implements UrgentActivityManager.UrgentActivityReceiveListener {

    /**
     * Compared with the head data's hotPosition to mark this tab as the recommend tab, and passed
     * as the tab name when a feed is opened from it.
     */
    public static final String TAG_RECOMMEND = "tuijian";
    private static final String TAG = "ExploreHotFragment";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated: the adapter's
     * head data, the loader's paging offset, and the save time checked by isCacheValid.
     */
    private static final String KEY_ADAPTER = "adapter";
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_CACHE_TIME = "cache_time";

    private ExploreHotGridAdapter adapter;
    private ExploreHotAdapterDataLoader dataLoader;

    private GridLayoutManager layoutManager;
    private TitleCategoryBean category;
    /**
     * In the shown code this only ever changes from false to true, in onHeadLoaded, and picks the
     * tab name in jumpToFeed.
     */
    private boolean isRecommendTab;

    private LiveAutoPlayController autoPlayController;
    private LiveScheduleForRecyclerView liveSchedule;
    /**
     * Set by the adapter observer's onChanged and cleared by the next non-pre-layout
     * onLayoutCompleted, so a full data change triggers exactly one scheduling pass.
     */
    private boolean needScheduleRefresh;
    private NegativeFeedBackHandler negativeFeedBackHandler;
    private RecyclerListViewWrapper<HotHeadBeanNew, FocusData> listWrapper;

    /**
     * Column count of the grid layout manager.
     */
    public static final int SPAN_COUNT = 2;
    private RecyclerView recyclerView;
    /**
     * Kept across view recreation so the layout is inflated only once per fragment instance; later
     * onCreateView calls return the same view.
     */
    private View rootView;
    private SimpleDraweeView urgentImage;

    /**
     * The position is stored one-based, so pos 0 is written as tagPosition 1. The caller's Bundle
     * is modified in place and attached only when it is non-null.
     */
    public static ExploreHotFragment newInstance(Bundle args, int pos) {
        ExploreHotFragment fragment = new ExploreHotFragment();
        if (args != null) {
            args.putInt("tagPosition", pos + 1);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Its rank_name keys the adapter and data loader and is sent as the query in banner
            // and tab statistics.
            category = bundle.getParcelable("category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This registers on every onCreateView call, including view recreation, before any view
        // exists. onUrgentShow reaches urgentImage directly.
        UrgentActivityManager.getInstance().setReceiveListener(this);
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(com.bralefen.R.layout.explore_hot_fragment, container, false);
            urgentImage = (SimpleDraweeView) rootView.findViewById(com.bralefen.R.id.urgent_activity_img);
        }
        return rootView;
    }


    @Override
    public void setInitialSavedState(Fragment.SavedState state) {
        super.setInitialSavedState(state);
    }

    /**
     * Gives NegativeFeedBackHandler access to the list wrapper's paging; before listWrapper exists
     * it loads nothing and reports no more data.
     */
    LoadHelper loadHelper = new LoadHelper() {
        @Override
        public void loadMore() {
            if (listWrapper != null) {
                listWrapper.loadMore();
            }
        }

        @Override
        public boolean hasMore() {
            if (listWrapper != null) {
                return listWrapper.hasMoreData();
            }
            return false;
        }
    };


    /**
     * Result handler for not-like requests: a failure shows a toast only while the fragment is
     * still valid, and a success is ignored. Both branches return null in place of Unit.
     */
    Function1<Either<? extends Failure, Response>, Unit> negativeFeedBackCallback = new Function1<Either<? extends Failure, Response>, Unit>() {
        @Override
        public Unit invoke(Either<? extends Failure, Response> response) {
            response.fold(new Function1<Failure, Object>() {
                @Override
                public Object invoke(Failure failure) {
                    if (!isFragmentInvalid()) {
                        ToastUtils.showToast(getActivity(), "网络请求错误，请稍后重试", false);
                    }
                    return null;
                }
            }, new Function1<Response, Object>() {
                @Override
                public Object invoke(Response response) {
                    return null;
                }
            });
            return null;
        }
    };


    /**
     * Receives click and display events from the grid adapter's items; the video, operation and
     * moment callbacks do nothing here.
     */
    private ExploreHotGridAdapter.Listener itemListener = new ExploreHotGridAdapter.Listener() {
        @Override
        public void onVideoClick(View view, BaseFeed feed, String tag) {
        }

        @Override
        public void onBannerClick(BannerInfo info, View itemView) {
            if (info != null && !TextUtils.isEmpty(info.url)) {
                JumpUtils.H5Inner.create(info.url).launchIn(itemView.getContext());
            }
        }

        @Override
        public void onOperationClick(View view, BaseFeed feed) {
        }

        @Override
        public void onCoverClick(View v, BaseFocusFeed feed) {
            // The cast requires the feed to be a LiveFeed; any other BaseFocusFeed subtype throws
            // ClassCastException.
            handleFeedClick((LiveFeed) feed, v);
        }

        @Override
        public void onNotLikeClick(View view, BaseFocusFeed feed) {
            if (adapter != null) {
                // getChildViewHolder needs the clicked view to be a direct child of recyclerView;
                // the adapter position lets the handler find and replace that item.
                int adapterPosition = recyclerView.getChildViewHolder(view).getAdapterPosition();
                negativeFeedBackHandler.loadFocusFeed(adapterPosition, negativeFeedBackCallback);
            }
        }

        @Override
        public void onItemClick(LiveFeed feed, View v) {
            handleFeedClick(feed, v);
        }

        @Override
        public void onBannerShow(CardInfo info, int pos) {
            // Null card info or category turns into empty strings, so the statistics call always
            // gets non-null values.
            String adid = info == null ? "" : info.target;
            String query = category == null ? "" : category.rank_name;
            EventAgentWrapper.onBannerShowEvent(getActivity(), adid, query, pos);
        }

        @Override
        public void onBannerClick(CardInfo info, int pos) {
            String adid = info == null ? "" : info.target;
            String query = category == null ? "" : category.rank_name;
            EventAgentWrapper.onBannerClickEvent(getActivity(), adid, query, pos);
            // adid is non-empty only when info is non-null, so info.ad_param is safe to read here.
            // The ad click is reported only when both target and ad_param are present, with the
            // uid only for a logged-in user and null otherwise.
            if (!TextUtils.isEmpty(adid) && !TextUtils.isEmpty(info.ad_param)) {
                AdReportManager.getInstance().report(AdReportManager.TYPE_CLICK, pos, UserUtils.isLogin()? UserUtils.getUserBean()
                        .uid:null,info.ad_param);
            }
        }

        @Override
        public void onMomentClick(View view, BaseFeed feed) {
        }

        @Override
        public void onAuthorClick(View view, BaseFocusFeed feed, AuchorBean author) {
            if (feed != null && feed.author != null && feed.author.uid != null) {
                PersonalActivity.start(getActivity(), feed.author.uid, "", 0);
            }
        }

        @Override
        public void onChannelClick(View view, BaseFocusFeed feed, String tag, boolean fromBanner) {
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            // For tag "music" this gives tagKey "tag_music" and bannerKey "banner_tag_music";
            // fromBanner is passed for both flags.
            String tagKey = "tag_" + tag;
            String bannerKey = "banner_" + tagKey;
            ActivityJumpUtils.jumpTopicListCategoryActivity(getActivity(), tag, tagKey, bannerKey, fromBanner, fromBanner);
        }

        // When the optimize service is on and needs a tourist login, the feed's author uid and
        // relate id are stored in static setters first, and navigation runs from the login
        // callback instead of at once.
        public void handleFeedClick(final LiveFeed feed, final View v) {
            if (OptimizeService.isEnabled() && OptimizeService.needTouristLogin()) {
                FragmentActivity context = getActivity();
                OptimizeService optimizeService = new OptimizeService(context);
                OptimizeService.setAuthorUid(feed.author.getUid());
                OptimizeService.setRelateId(feed.relateid);
                optimizeService.touristLogin(new OptimizeService.TouristCallBack() {
                    @Override
                    public void onResult(boolean isTourist) {
                        jumpToFeed(feed, v);
                    }

                    @Override
                    public void onFinish() {
                        jumpToFeed(feed, v);
                    }
                });
            } else {
                jumpToFeed(feed, v);
            }
        }

        // Logs the cover click and, when the view is found in the list (-1 means not found), the
        // tab click with its position. Then it opens the focus page from the two-column source
        // with "tuijian" or "hot" as the tab, and hands the feed to WatchEventHelper.
        private void jumpToFeed(final LiveFeed feed, final View v) {
            EventAgentWrapper.onEvent(getActivity(), "square_cover_click");
            int position = listWrapper.getItemPosition(v);
            if (position != -1) {
                EventAgentWrapper.onLiveTabClick(getActivity(), position, category.rank_name);
            }
            String tab;
            if (isRecommendTab) {
                tab = TAG_RECOMMEND;
            } else {
                tab = "hot";
            }
            ActivityJumpUtils.jumpFocuse(feed, getActivity(), Events.VideoFrom.EXPLORE_HOT_TWO_COLUMN.name(), category.rank_name, category.position, tab);
            if (feed != null) {
                WatchEventHelper.getInstance().setFeed(feed);
            }

        }

        // A null item is ignored; otherwise the click is logged with its position and URL before
        // the URL opens in an inner H5 page.
        @Override
        public void onIconClick(ActionIcon item, int position, View view) {
            String url;
            if (item == null) {
                return;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("position", String.valueOf(position));
            map.put("URL", item.url);
            EventAgentWrapper.onEvent(getContext(), "action_bar_click", map);
            url = item.url;

            JumpUtils.H5Inner.create(url).launchIn(getActivity());
        }

    };

    /**
     * Records that onTabShown arrived before the adapter existed, so onViewCreated pauses
     * statistics on the new adapter; onDestroy resets it.
     */
    private boolean pendingAdapterRefresh = false;
    private RecyclerListViewWrapper.OnRefreshCallBack<HotHeadBeanNew, FocusData> refreshCallBack = new RecyclerListViewWrapper.OnRefreshCallBack<HotHeadBeanNew, FocusData>() {
        @Override
        public void onHeadLoaded(HotHeadBeanNew data, boolean isSuccess, boolean hasMore) {
            // A head load means the list was reloaded, so the auto-play controller's played state
            // and any pending not-like position from the old list are cleared.
            if (data != null && data.focusData != null && TAG_RECOMMEND.equals(data.focusData.hotPosition)) {
                isRecommendTab = true;
            }
            if (autoPlayController != null) {
                autoPlayController.clearPlayed();
            }
            negativeFeedBackHandler.clearPendingPosition();

        }

        @Override
        public void onFootLoaded(FocusData data, boolean isSuccess, boolean hasMore) {
            // Only acts while a not-like position is pending. On a successful page, a replacement
            // feed taken by the handler is removed from the page before the rest is merged; with
            // no replacement, or on failure, the pending not-like is sent without one. Both paths
            // clear the pending position.
            if (negativeFeedBackHandler.hasPendingPosition()) {
                if (isSuccess && data != null && data.feeds != null) {
                    BaseFeed feed = negativeFeedBackHandler.takeNextFeed(data.feeds, negativeFeedBackCallback);
                    if (feed != null) {
                        data.feeds.remove(feed);
                    } else {
                        negativeFeedBackHandler.sendPendingNotLike(negativeFeedBackCallback);
                    }
                    negativeFeedBackHandler.mergeFocusFeeds(data.feeds);
                } else {
                    negativeFeedBackHandler.sendPendingNotLike(negativeFeedBackCallback);
                }
                negativeFeedBackHandler.clearPendingPosition();
            }
        }
    };

    /**
     * Lets the first flagged layout skip resuming statistics and scheduling; the shown code never
     * sets it back to true.
     */
    boolean firstLayout = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One-time setup: a recreated view reuses the retained rootView and the same wrapper, so
        // listeners and the adapter are not added twice.
        if (listWrapper == null) {
            listWrapper = (RecyclerListViewWrapper) view.findViewById(com.bralefen.R.id.recycler_view_wrapper);
            listWrapper.setOnHeadRefreshListener(new RecyclerListViewWrapper.OnHeadRefreshListener() {
                @Override
                public void onHeadRefresh() {
                    EventAgentWrapper.onEvent(getContext(), "pull_refresh_event", "from", "live");
                }
            });
            listWrapper.setOnRefreshCallBack(refreshCallBack);

            recyclerView = listWrapper.getRecyclerView();
            final RecyclerView list = listWrapper.getRecyclerView();


            FragmentActivity activity = getActivity();
            // Auto play exists only when the host activity is a NetWorkObserver. The controller is
            // registered as recycler, scroll and child-attach listener, so the casts require it to
            // implement those interfaces.
            if (activity instanceof NetWorkBean.NetWorkObserver) {
                NetWorkBean.NetWorkObserver networkObserver = (NetWorkBean.NetWorkObserver) activity;
                autoPlayController = new LiveAutoPlayController();
                list.setRecyclerListener(autoPlayController);
                list.addOnScrollListener((RecyclerView.OnScrollListener) autoPlayController);
                list.addOnChildAttachStateChangeListener((RecyclerView.OnChildAttachStateChangeListener) autoPlayController);
            }

            // On down or move, a touch over a grid that shows its negative-feedback panel leaves
            // it open; any other touch hides those panels on every visible grid. Returning false
            // never intercepts, so scrolling and clicks still reach the children.
            list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    int action = e.getAction();
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                        View child = list.findChildViewUnder(e.getX(), e.getY());
                        if (child instanceof HotFeedGridView) {
                            HotFeedGridView grid = (HotFeedGridView) child;
                            if (grid.isNegativeFeedbackShown()) {
                                return false;
                            }
                        }
                        refreshVisibleGrids();
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

            final RecyclerView listView = list;

            layoutManager = new GridLayoutManager(activity, SPAN_COUNT) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    // Pre-layout passes for predictive animations are skipped, so only the real
                    // layout after a data change acts on the flag.
                    if (needScheduleRefresh && !state.isPreLayout()) {
                        // the first layout after a data change only clears the flag
                        if (firstLayout) {
                            firstLayout = false;
                        } else {
                            if (adapter != null) {
                                adapter.resumeStatistics();
                            }
                            // Posting defers scheduling until the current layout pass has
                            // returned.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    liveSchedule.scheduleFocusedLives();
                                }
                            });
                        }
                        // The flag is cleared and auto play runs on every flagged layout,
                        // including the first one that skips scheduling.
                        needScheduleRefresh = false;
                        if (autoPlayController != null) {
                            autoPlayController.playVisibleGrid(listView);
                        }
                    }
                }
            };

            // Order matters: the adapter takes the layout manager, and the negative-feedback
            // handler takes the adapter and loadHelper.
            adapter = new ExploreHotGridAdapter(listWrapper, activity, layoutManager, category.rank_name);
            negativeFeedBackHandler = new NegativeFeedBackHandler(adapter, loadHelper, PostNotLikeUseCase.INSTANCE);

            adapter.setupSpanSizeLookup();
            adapter.setHasStableIds(false);
            adapter.setListener4(itemListener);
            if (pendingAdapterRefresh) {
                adapter.pauseStatistics();
            }

            // Only a full onChanged sets needScheduleRefresh; range inserts, removes, moves and
            // changes leave scheduling alone.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    needScheduleRefresh = true;
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                }
            });
            // The loader is keyed by rank_name and writes pages into the adapter; setupList joins
            // layout manager, adapter, loader and item decoration on the wrapper.
            dataLoader = new ExploreHotAdapterDataLoader(category.rank_name);
            dataLoader.setAdapter(adapter);
            ExploreHotGridAdapter.GridNewItermDecoration decoration = adapter.new GridNewItermDecoration();
            listWrapper.setupList(layoutManager, adapter, dataLoader, decoration);
            // Supplies the activity's network bean to the scheduler, or null when the activity is
            // not a NetWorkObserver.
            ScheduleHelperImpl scheduleHelper = new ScheduleHelperImpl(layoutManager, adapter) {
                @Override
                public NetWorkBean getNetWorkBean() {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof NetWorkBean.NetWorkObserver) {
                        NetWorkBean.NetWorkObserver netowkr = (NetWorkBean.NetWorkObserver) activity;
                        return netowkr.getNetWorkBean();
                    }
                    return null;
                }
            };
            // The scheduler gets the user id once, at creation, and then follows scroll events.
            liveSchedule = new LiveScheduleForRecyclerView(scheduleHelper, UserUtils.getUid());
            list.addOnScrollListener(liveSchedule);
        }

        // State saved at time T and restored at T+20 s is reused with its offset; at T+45 s, or
        // with no saved state, a refresh with true is started.
        if (savedInstanceState != null) {
            long cacheTime = savedInstanceState.getLong(KEY_CACHE_TIME, 0);
            if (isCacheValid(cacheTime)) {
                HotHeadBeanNew state = savedInstanceState.getParcelable(KEY_ADAPTER);
                if (state != null) {
                    adapter.setData(state);
                }
                String offset = savedInstanceState.getString(KEY_OFFSET);
                if (!TextUtils.isEmpty(offset)) {
                    dataLoader.setOffset(offset);
                }
            } else {
                listWrapper.pullRefresh(true);
            }
        } else {
            listWrapper.pullRefresh(true);
        }

    }

    /**
     * Hides the negative-feedback panel on each attached HotFeedGridView; other child types are
     * skipped, and nothing happens before the list exists.
     */
    public void refreshVisibleGrids() {
        if (recyclerView == null) {
            return;
        }
        int childs = recyclerView.getChildCount();
        for (int i = 0; i < childs; i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof HotFeedGridView) {
                HotFeedGridView grid = (HotFeedGridView) child;
                grid.hideNegativeFeedback();
            }
        }
    }


    /**
     * Strictly under 30,000 ms since the save counts as valid. A missing key reads as 0, so the
     * difference is the whole current time and the cache is invalid.
     */
    private boolean isCacheValid(long cacheTime) {
        return System.currentTimeMillis() - cacheTime < 30 * 1000;
    }

    /**
     * Head data and offset are saved only when present, and the save time is always written, so
     * isCacheValid can judge freshness on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            HotHeadBeanNew data = adapter.getData();
            if (data != null) {
                outState.putParcelable(KEY_ADAPTER, data);
            }
        }
        if (dataLoader != null) {
            String offset = dataLoader.getOffset();
            if (offset != null) {
                outState.putString(KEY_OFFSET, offset);
            }
        }
        outState.putLong(KEY_CACHE_TIME, System.currentTimeMillis());
    }

    /**
     * An empty adapter on resume starts a refresh with false; the urgent activity check runs on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter.getDataCount() == 0) {
            listWrapper.pullRefresh(false);
        }
        UrgentActivityManager.getInstance().checkUrgentActivity(false);
    }

    /**
     * Scrolls to the top and refreshes with true through setTabSelected.
     */
    @Override
    public void onTabRefresh() {
        setTabSelected(true);
    }

    /**
     * Only a logged-in user gets the scroll-to-top and refresh with false when the tab is hidden.
     */
    @Override
    public void onTabHidden() {
        if (UserUtils.isLogin()) {
            setTabSelected(false);
        }
    }

    /**
     * Returns the adapter's data count, or 0 before the adapter exists.
     */
    @Override
    public int getTabPosition() {
        if (adapter != null) {
            return adapter.getDataCount();
        }
        return 0;
    }

    /**
     * Stopping the scroll first keeps an ongoing fling from moving the list after
     * scrollToPositionWithOffset(0, 0) puts item 0 at the top; the refresh then gets the given
     * flag.
     */
    @Override
    public void setTabSelected(boolean fake) {
        if (listWrapper != null) {
            listWrapper.getRecyclerView().stopScroll();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.pullRefresh(fake);
        }
    }


    @Override
    public void setTabVisible(boolean visible) {
    }

    /**
     * Displays are reported before super.onDestroy, using isLoaded() and the current recyclerView;
     * the auto-play controller is released afterwards.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.reportAllDisplays(isLoaded(), recyclerView);
        }
        super.onDestroy();
        if (autoPlayController != null) {
            autoPlayController.release();
        }
        pendingAdapterRefresh = false;
    }

    /**
     * Pauses statistics now, or, if the adapter does not exist yet, sets pendingAdapterRefresh so
     * onViewCreated pauses them later.
     */
    @Override
    public void onTabShown() {
        super.onTabShown();
        if (adapter != null) {
            adapter.pauseStatistics();
        } else {
            pendingAdapterRefresh = true;
        }
    }

    /**
     * Shows the urgent image, loads display_img through Fresco with a listener, and sets a click
     * that opens the bean's scheme, clears the bean in the manager and hides the image with GONE.
     */
    @Override
    public void onUrgentShow(final PushUrgentBean bean) {
        urgentImage.setVisibility(View.VISIBLE);
        ControllerListener controllerListener = new ControllerListener() {
            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            @Override
            public void onFinalImageSet(String id, @javax.annotation.Nullable Object imageInfo, @javax.annotation.Nullable Animatable animatable) {
                // From API 26, an animated image has its backend wrapped in
                // LoopCountAnimationBackend with a count of 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (animatable != null && animatable instanceof AnimatedDrawable2) {
                        AnimatedDrawable2 animationDrawable = (AnimatedDrawable2) animatable;
                        animationDrawable.setAnimationBackend(new LoopCountAnimationBackend(animationDrawable.getAnimationBackend(), 1));
                    }
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @javax.annotation.Nullable Object imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // A failed load hides the image with INVISIBLE, so its layout space is kept. Click
                // and onUrgentExpired use GONE.
                urgentImage.setVisibility(View.INVISIBLE);
                LogManager.getInstance().e("devlog 首页挂件图片加载失败");
            }

            @Override
            public void onRelease(String id) {

            }
        };

        FrescoImageLoader.getInstance().loadImageWithListener(urgentImage, bean.display_img, controllerListener);
        urgentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from the jump or the clear is caught and logged, so a failing
                // click does not crash the fragment; the image then stays visible.
                try {
                    JumpUtils.H5Inner.create(bean.scheme).launchIn(getContext());
                    UrgentActivityManager.getInstance().clearBean(bean);
                    urgentImage.setVisibility(View.GONE);
                } catch (Throwable e) {
                    LogManager.getInstance().e(" devlog 广场挂件出现莫名崩溃" + e.getMessage());
                }
            }
        });
    }

    /**
     * The null check covers an expiry that arrives before the view and image exist.
     */
    @Override
    public void onUrgentExpired(PushUrgentBean bean) {
        if (urgentImage != null) {
            urgentImage.setVisibility(View.GONE);
        }
    }

}
