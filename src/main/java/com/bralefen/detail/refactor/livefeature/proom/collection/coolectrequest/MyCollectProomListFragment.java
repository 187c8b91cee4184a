/*
 * Shows the user's collected public-room feeds in a two-column grid. onViewCreated builds the grid
 * layout manager, MyCollectProomAdpter and MyCollectProomDataLoader once, and hands them to a
 * MyCollectProomListWrapper that runs loading and refreshing. Lifecycle callbacks, tab callbacks
 * and EventBus events then either trigger refreshes through the wrapper or push updates into the
 * adapter. Feed clicks go through a LinearFeedListenerImpl subclass, which opens rooms, videos,
 * comments or a more-menu. A live-user click first fetches feed info over HTTP and jumps only if a
 * feed comes back. onResume and the VoteResult handler use adapter and listWrapper without null
 * checks, so they rely on onViewCreated having run first.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.feed.FeedFragment;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.RecyclerFeedAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.focus.ExploreFocusItemDecoration;
import com.bralefen.main.home.bean.TabEvent;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentHelper;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class MyCollectProomListFragment extends BaseExploreFragment implements RecyclerFeedAdapter.PublishListener, RecyclerListViewWrapper.Listener, VideoDeletePopupMenu.DeleteVideoListener {

    /**
     * Preference key holding the persisted filter type; onViewCreated reads it with a default of 0
     * and passes it to the wrapper.
     */
    public static final String focusFilterKey = "focus_filter_value_key";

    private View rootView;
    private MyCollectProomListWrapper listWrapper;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MyCollectProomDataLoader dataLoader;
    MyCollectProomAdpter adapter;
    private LinearFeedListener feedListener;
    private FeedMorePopupMenu morePopupMenu;
    private FeedCommentHelper commentHelper;
    /**
     * Read once, when the fragment object is constructed.
     */
    private String userId = UserUtils.getUserId();

    /**
     * Filter type loaded from preferences in onViewCreated; stays 0 until then.
     */
    private int filterType = 0;

    private View loadingView;

    /**
     * Source tag shared by the adapter, the feed listener and every jump call, so opened screens
     * can tell which list they came from.
     */
    public static String followProomTag = "follow_proom";

    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static MyCollectProomListFragment newInstance() {
        Bundle args = new Bundle();

        MyCollectProomListFragment fragment = new MyCollectProomListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * this function is called between onCreate and onActivityCreated
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a recreated view reuses the same tree.
        // Because listWrapper is then already set, onViewCreated skips its one-time setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.collectproomlistview_layout, null);
            return rootView;
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps the same subscriber from being registered twice if onCreate
        // runs again.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Hands the adapter the current isLoaded state before teardown.
        if (adapter != null) {
            adapter.setStatisticVisible(isLoaded());
        }
        super.onDestroy();
        // Unregistering stops bus events from reaching a destroyed fragment.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Set false in onStart and true in onStop; starts as true before the fragment first starts.
     */
    private boolean stopped = true;

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list on resume triggers a pull refresh with false. This uses adapter and
        // listWrapper from onViewCreated without null checks.
        if (adapter.getDataCount() == 0) {
            listWrapper.pullRefresh(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo deleteFocusInfo) {
        // Events with no feed are ignored. Otherwise the carried feed goes to listWrapper.addData,
        // the same call used after a successful delete.
        if (deleteFocusInfo != null && deleteFocusInfo.getFeed() != null) {
            BaseFocusFeed baseFocusFeed = deleteFocusInfo.getFeed();
            if (listWrapper != null) {
                listWrapper.addData(baseFocusFeed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        // Only type 15 leads to a refresh. For example, type 46 and any other type fall through,
        // and type 15 calls onTabRefresh, which scrolls to the top and pulls.
        if (user.type != 46) {
            if (user.type == 15) {
                onTabRefresh();
            }
        }
    }

    /**
     * 投票结果通知
     *
     * @param vote 投票信息类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteResult vote) {
        adapter.updateVote(vote);
    }
    
    /**
     * this function is after onCreateView
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Comment handling works only when the host activity implements FeedCommentHelper;
        // otherwise commentHelper stays null and comment clicks do nothing.
        if (activity instanceof FeedCommentHelper) {
            commentHelper = (FeedCommentHelper) activity;
        }

    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // One-time setup guarded by listWrapper being null, so re-creating the cached view does
        // not build a second adapter or loader.
        if (listWrapper == null) {
            listWrapper = (MyCollectProomListWrapper) rootView.findViewById(R.id.recycler_view_wrapper);
            listWrapper.setListener(this);
            int WIDTH = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
            recyclerView = listWrapper.getRecyclerView();
            recyclerView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
            recyclerView.addOnScrollListener(scrollListener);
            // CleverLoadingGridManager is an inner class of the wrapper, so it is created through
            // the wrapper instance with two columns.
            layoutManager = Objects.requireNonNull(listWrapper).new CleverLoadingGridManager(getActivity(), 2, recyclerView) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    // onChanged in the data observer sets dataChanged. The next real layout (not a
                    // pre-layout pass) resumes display statistics, except on the very first load,
                    // which only clears firstLoad. Either way dataChanged is reset, so each full
                    // change is handled once.
                    if (dataChanged && !state.isPreLayout()) {
                        if (firstLoad) {
                            firstLoad = false;
                        } else if (adapter != null) {
                            adapter.resumeDisplayStatistic();
                        }
                        dataChanged = false;
                    }
                }
            };
            // View type 0 takes one of the two columns and every other type spans the full width.
            // For example, two type-0 cards share a row, while a type-1 item sits alone.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    return type == 0 ? 1 : 2;
                }
            });
            // The listener is tagged with followProomTag and the FOCUSES source name; the
            // overrides below route each kind of click.
            feedListener = new LinearFeedListenerImpl(followProomTag, Events.VideoFrom.FOCUSES.name(), "attention_page") {

                @Override
                public void onCoverClick(BaseFocusFeed feed, View view) {
                    ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), view.getContext(), Events.VideoFrom.FOCUSES_PROOM.name(), followProomTag, -1, "follow");
                }

                @Override
                public void playFeedVideo(BaseFocusFeed feed, View clickView, int position) {
                    VideoUtil.openFocusVideoAt(getActivity(), feed, adapter.getBaseFeeds(), position);
                }

                @Override
                public void onOperationClick(BaseFocusFeed feed, View clickView) {
                    // The popup is created on first use and reused. Its delete callbacks come back
                    // to this fragment's onDeleteStart, onDeleteSuccess and onDeleteFailed.
                    if (morePopupMenu == null) {
                        morePopupMenu = new FeedMorePopupMenu();
                        morePopupMenu.setDeleteListener(MyCollectProomListFragment.this);
                    }
                    // Tells the menu whether the feed belongs to the current user, which changes
                    // the options it offers.
                    boolean selfVideo = feed.isHis(UserUtils.getUserId());
                    morePopupMenu.setFeed(feed.relateid, feed, selfVideo);
                    morePopupMenu.show(getActivity());
                }

                @Override
                public void onCommentClick(BaseFocusFeed feed, View clickView, int position) {
                    if (commentHelper != null) {
                        commentHelper.handleFeedComment(feed, position, recyclerView, layoutManager, fromSource);
                    }
                }

                @Override
                public void onUserClick(@NotNull RecommendUser user, @NotNull View userView) {
                    // Checks the network before sending any request; with no connection it shows a
                    // toast and stops.
                    if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                        ToastUtils.showToastRes(AppEnv.getContext(), R.string.video_network_unavailable);
                        return;
                    }
                    if (user != null) {
                        // Turns the feed-info response into a jump. A failed or empty response
                        // shows a toast instead.
                        ModelRequestListener<BaseFocusFeed> listener = new ModelRequestListener<BaseFocusFeed>() {

                            @Override
                            public void onResponse(BaseFocusFeed mFeed) {
                                showFeed(mFeed);
                            }

                            @Override
                            public void onAsyncResponse(BaseFocusFeed mFeed) {
                                onAsyncFeed(mFeed);
                            }

                            public void onAsyncFeed(BaseFocusFeed mFeed) {
                            }

                            @Override
                            public void onFailure(HttpError error, int errorCode, String msg, BaseFocusFeed feed) {
                                handleFailure(error, errorCode, msg, feed);
                            }

                            public void handleFailure(HttpError error, int errorCode, String msg, BaseFocusFeed feed) {
                                // Codes 1506 and 1802 always show the live-finished text. Other
                                // codes show the server message, or the same text when that
                                // message is empty.
                                if (errorCode == 1506 || errorCode == 1802) {
                                    ToastUtils.showToast(MyCollectProomListFragment.this.getContext(), StringUtils.getString(R.string.activityinner_aunchor_live_finish));
                                } else {
                                    ToastUtils.showToast(MyCollectProomListFragment.this.getContext(), TextUtils.isEmpty(msg) ? StringUtils.getString(R.string.activityinner_aunchor_live_finish) : msg);
                                }
                            }

                            public void showFeed(BaseFocusFeed feed) {
                                // Drops responses that arrive after the fragment is destroyed, so
                                // no toast or jump runs against a dead context.
                                if (isDestoryed()) return;

                                if (feed == null) {
                                    ToastUtils.showToast(MyCollectProomListFragment.this.getContext(), StringUtils.getString(R.string.activityinner_aunchor_live_finish));
                                    return;
                                }
                                // Watch-time analytics parameters. prid is added only for LiveFeed
                                // instances; tag, userid and liveid are always sent.
                                HashMap<String, String> paramsMap = new HashMap<String, String>();
                                paramsMap.put("tag", "follow_room");
                                paramsMap.put("userid", UserUtils.getUserId());
                                if (feed instanceof LiveFeed) {
                                    LiveFeed liveFeed = (LiveFeed) feed;
                                    paramsMap.put("prid", liveFeed.publicroom);
                                }
                                paramsMap.put("liveid", feed.relateid);
                                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "living_watch_time_event", paramsMap);
                                ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), MyCollectProomListFragment.this.getContext(), Events.VideoFrom.FOCUSES_PROOM.name(), followProomTag, -1, "proom");
                            }
                        };
                        // Requests feed info for the user's live id with privacy set to Y, parsed
                        // by FocusFeedParser; the result arrives in the listener above.
                        ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.feedInfoUrl, listener);
                        request.setParser(new BaseFocusFeed.FocusFeedParser());
                        request.addGetParameter("relateid", user.getLiveid());
                        request.addGetParameter("privacy", "Y");
                        HttpClient.addRequest(request);
                    }
                }
            };
            // The auto-play controller follows scrolling and reports an analytics event each time
            // the playing video changes.
            VideoAutoPlayController autoPlayController = new VideoAutoPlayController();
            autoPlayController.setListener(new VideoAutoPlayController.Listener() {
                @Override
                public void onPlayingVideoChanged() {
                    EventAgentWrapper.onEvent(getActivity(), "video_auto_play_success", "from", "focus");
                }
            });
            recyclerView.addOnScrollListener(autoPlayController);
            final LinearFeedStateManager stateManager = new LinearFeedStateManager();
            // Each recycled holder is passed to both the auto-play controller and the state
            // manager, so neither keeps state for a view that is being reused.
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    autoPlayController.onViewRecycled(holder);
                    stateManager.onViewRecycled(holder);
                }
            });
            adapter = new MyCollectProomAdpter(getActivity(), followProomTag, feedListener, listWrapper, stateManager);
            adapter.setHasStableIds(false);
            // Only onChanged sets dataChanged. The range callbacks just call super, so inserts,
            // moves or removals alone never resume display statistics in onLayoutCompleted.
            adapter.registerAdapterDataObserver(
                    new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            dataChanged = true;
                        }

                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            super.onItemRangeInserted(positionStart, itemCount);
                        }

                        @Override
                        public void onItemRangeChanged(int positionStart, int itemCount) {
                            super.onItemRangeChanged(positionStart, itemCount);
                        }

                        @Override
                        public void onItemRangeMoved(int positionStart, int itemCount, int itemMoved) {
                            super.onItemRangeMoved(positionStart, itemCount, itemMoved);
                        }

                        @Override
                        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                            super.onItemRangeChanged(positionStart, itemCount, payload);
                        }

                        @Override
                        public void onItemRangeRemoved(int fromPosition, int toPosition) {
                            super.onItemRangeRemoved(fromPosition, toPosition);
                        }
                    });
            dataLoader = new MyCollectProomDataLoader();
            // The stored filter reaches the wrapper before setupList, so the first load already
            // uses it.
            filterType = PreferenceManager.getInt(focusFilterKey, 0);
            listWrapper.setFilterType(filterType);
            ExploreFocusItemDecoration decoration = new ExploreFocusItemDecoration(getContext());
            // The data loader is passed as the wrapper's refresh listener and supplies the head
            // and foot data.
            listWrapper.setupList(layoutManager, adapter, dataLoader, decoration);
            listWrapper.emptyView.setJumpBtnText(StringUtils.getString(R.string.go_to_hot));
            // Progress view shown by setLoadingVisible while a delete is running.
            loadingView = rootView.findViewById(R.id.progress_loading);
        }
    }

    /**
     * Flags read and reset by the layout manager's onLayoutCompleted; firstLoad suppresses the
     * statistics resume on the first full data change.
     */
    boolean firstLoad = true;
    boolean dataChanged;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        /**
         * Callback method to be invoked when the RecyclerView has been scrolled. This will be
         * called after the scroll has completed.
         * <p>
         * This callback will also be called if visible item range changes after a layout
         * calculation. In that case, dx and dy will be 0.
         *
         * @param recyclerView The RecyclerView which scrolled.
         * @param dx           The amount of horizontal scroll.
         * @param dy           The amount of vertical scroll.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        /**
         * Callback method to be invoked when RecyclerView's scroll state changes.
         *
         * @param recyclerView The RecyclerView whose scroll state has changed.
         * @param newState     The updated scroll state. One of {@link RecyclerView# SCROLL_STATE_IDLE},
         *                     {@link RecyclerView# SCROLL_STATE_DRAGGING} or {@link RecyclerView# SCROLL_STATE_SETTLING}.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state is acted on, by calling onScrollIdle, which has no body.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                onScrollIdle();
            }
        }

    };

    private FeedEmptyView.Listener emptyViewListener = new FeedEmptyView.Listener() {
        @Override
        public void onJumpClick(View view, int type) {
            // Type 1 switches the host to the "live" tab if it implements JumpTab. Type 0 switches
            // a MainActivity host to tab 1. Any other type returns without action.
            if (type == 1) {
                FragmentActivity activity = getActivity();
                if (activity instanceof FeedFragment.JumpTab) {
                    ((FeedFragment.JumpTab) activity).switchTab("live");
                }
            } else {
                if (type != 0) {
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).switchTab(1);
                }
            }
        }
    };
    
    private void onScrollIdle() {
    }

    /**
     * Returns null when there is no activity or the activity does not implement NetWorkObserver.
     */
    private NetWorkBean getNetWorkBean() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof NetWorkBean.NetWorkObserver) {
                return ((NetWorkBean.NetWorkObserver) activity).getNetWorkBean();
            }
        }
        return null;
    }

    @Override
    public void onTabRefresh() {
        // Scrolls to the top before pulling, so the refreshed list is shown from its first item.
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (listWrapper != null) {
            listWrapper.pullRefresh(true);
        }
    }

    @Override
    public int getTabPosition() {
        // Reports the adapter's data count, or 0 before the adapter exists.
        if (adapter != null) {
            return adapter.getDataCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onDeleteStart() {
        setLoadingVisible(true);
    }

    private void setLoadingVisible(boolean value) {
        // Leaves loadingView alone once the fragment is invalid, so late delete callbacks do not
        // touch a detached view.
        if (isFragmentInvalid()) {
            return;
        }
        if (value) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteSuccess(Object data) {
        setLoadingVisible(false);
        // The delete result data is handed to listWrapper.addData.
        listWrapper.addData(data);
    }

    @Override
    public void onDeleteFailed(int errorcode, String message) {
        setLoadingVisible(false);
        // Error 1099 with a non-empty message shows the server text. Every other failure shows the
        // generic delete-failure string.
        if (errorcode == 1099 && !TextUtils.isEmpty(message)) {
            ToastUtils.showToast(getActivity(), message);
            return;
        }

        ToastUtils.showToastRes(getActivity(), R.string.toast_delete_failure);
    }

    @Override
    public void setTabVisible(boolean visible) {

    }

    @Override
    public void onEmptyClick(View view) {
        // The empty-view click posts TabEvent(0) on the event bus instead of acting locally.
        TabEvent back = new TabEvent(0);
        EventBusManager.getInstance().getEventBus().post(back);
    }

    @Override
    public void onErrorClick(View view) {
        if (listWrapper != null) {
            // A click on the error view and a finished upload both reload the list through
            // autoRefresh.
            listWrapper.autoRefresh();
        }
    }

    @Override
    public void onUploadFinished() {
        if (listWrapper != null) {
            listWrapper.autoRefresh();
        }
    }

    @Override
    public void onEmptyStateChanged(boolean empty) {
        // Only the empty case is handled: status 2 when the network is connected, 4 when it is
        // not. A non-empty list leaves the status unchanged.
        if (empty) {
            if (listWrapper != null) {
                if (HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
                    listWrapper.setViewStatus(2);
                } else {
                    listWrapper.setViewStatus(4);
                }
            }
        }
    }

    @Override
    public void setTabSelected(boolean selected) {
        // Scrolls to the top, then pulls a refresh with the selected flag passed through.
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (listWrapper != null) {
            listWrapper.pullRefresh(selected);
        }
    }


    @Override
    public void onTabHidden() {
    }

    @Override
    public void onTabShown() {
        // Resumes display statistics when the tab becomes visible again.
        super.onTabShown();
        if (adapter != null) {
            adapter.resumeDisplayStatistic();
        }
    }
}
