/*
 * Shows the followed-users feed as a two-column grid inside a list wrapper, with a loader, adapter
 * and layout manager that onViewCreated builds only once. A full adapter change sets dataChanged,
 * and FocusGridLayoutManager reads it together with firstLoad after layout. Event-bus events,
 * which are registered in onCreate and unregistered in onDestroy, add feeds back, refresh the
 * list, show a toast or update votes. Tab callbacks and lifecycle callbacks scroll to the top and
 * trigger pull refreshes. onResume dereferences adapter, so the view must have been set up first.
 */
package com.bralefen.main.focus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VoteResult;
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
import com.bralefen.main.home.bean.TabEvent;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentHelper;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubFocusFragment extends BaseExploreFragment implements RecyclerFeedAdapter.PublishListener, RecyclerListViewWrapper.Listener, VideoDeletePopupMenu.DeleteVideoListener {
    public static final String PAGE_TAG = "page_focus_tab";

    /**
     * Preference key for the filter type; onViewCreated reads it with a default of 0 and passes it
     * to the wrapper before setupList.
     */
    public static final String FILTER_VALUE_KEY = "focus_filter_value_key";

    /**
     * Matches the span lookup below, where view type 0 takes 1 of these 2 columns and every other
     * type takes both.
     */
    public static final int SPAN_COUNT = 2;

    private View rootView;
    private String userId = UserUtils.getUserId();

    private ExploreFocusListWrapper listWrapper;
    /**
     * Package-private so FocusGridLayoutManager can call resumeStatistics on it after layout.
     */
    ExploreFocusAdapter adapter;

    private FeedMorePopupMenu morePopupMenu;

    private RecyclerView recyclerView;

    private FeedCommentHelper commentHelper;

    private View loadingView;

    private LinearFeedListener feedListener;

    private int filterType = 0;

    private GridLayoutManager layoutManager;

    private FeedEmptyView emptyView;

    private ExploreFocusDataLoader dataLoader;

    public static SubFocusFragment newInstance() {
        Bundle args = new Bundle();
        SubFocusFragment fragment = new SubFocusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, which is why
        // onViewCreated can skip setup when listWrapper already exists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.feed_fragment_layout, null);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check stops a second register call, which greenrobot EventBus rejects
        // with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }


    @Override
    public void onDestroy() {
        // Passes the isLoaded() result to the adapter before the fragment is torn down.
        if (adapter != null) {
            adapter.setStatisticsEnabled(isLoaded());
        }

        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Set only by the adapter observer's onChanged, then consumed and cleared by
     * FocusGridLayoutManager.onLayoutCompleted.
     */
    boolean dataChanged;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only a transition into the idle state reaches onScrollIdle; dragging and settling
            // are ignored.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                onScrollIdle();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void onScrollIdle() {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo info) {
        // The feed is passed to the wrapper's addData, the same path onDeleteSuccess uses. A null
        // event, a null feed, or a list that is not built yet makes the event a no-op.
        if (info != null && info.getFeed() != null) {
            BaseFocusFeed feed = info.getFeed();
            if (listWrapper != null) {
                listWrapper.addData(feed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Type 15 refreshes the tab and type 46 shows a toast, but only between onStart and
        // onStop. Any other type is ignored.
        if (bean.type != 46) {
            if (bean.type == 15) {
                onTabRefresh();
            }
            return;
        }
        if (!stopped) {
            ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.focus_cancel_like_success), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteResult voteResult) {
        // The vote result is ignored until the adapter exists.
        if (adapter != null) {
            adapter.updateVote(voteResult);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // commentHelper stays null unless the activity implements FeedCommentHelper, and in that
        // case comment clicks do nothing.
        if (activity instanceof FeedCommentHelper) {
            commentHelper = (FeedCommentHelper) activity;
        }
    }

    @Override
    public void setTabVisible(boolean isVisible) {

    }

    private FeedEmptyView.Listener emptyViewListener = new FeedEmptyView.Listener() {
        @Override
        public void onJumpClick(View view, int type) {
            // Type 1 switches a JumpTab activity to the "live" tab and type 0 selects tab index 1
            // in MainActivity; other types, or other activities, do nothing.
            if (type == 1) {
                FragmentActivity activity = getActivity();
                if (activity instanceof FeedFragment.JumpTab) {
                    ((FeedFragment.JumpTab) activity).switchTab("live");
                }
            } else if (type == 0) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).selectTab(1);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs the whole setup only on the first view creation, because rootView, and with it this
        // wrapper, is reused afterwards.
        if (listWrapper == null) {
            listWrapper = (ExploreFocusListWrapper) rootView.findViewById(R.id.recycler_view_wrapper);
            emptyView = (FeedEmptyView) rootView.findViewById(R.id.feed_empty_view);
            emptyView.setListener(emptyViewListener);
            listWrapper.setListener(this);

            getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);

            recyclerView = listWrapper.getRecyclerView();
            recyclerView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
            recyclerView.addOnScrollListener(scrollListener);

            // requireNonNull fails fast if the layout lacks the wrapper view, since the
            // inner-class layout manager needs a wrapper instance.
            layoutManager = new FocusGridLayoutManager(this, Objects.requireNonNull(listWrapper), getActivity(), SPAN_COUNT, recyclerView);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the adapter field each time it is called, so it uses the adapter
                    // assigned further down. For example, two adjacent type-0 items share a row,
                    // while a type-3 item fills a row by itself.
                    int type = adapter.getItemViewType(position);
                    if (type == 0) {
                        return 1;
                    }
                    return 2;
                }
            });

            feedListener = new LinearFeedListenerImpl("focus", Events.VideoFrom.FOCUSES.name(), "attention_page") {
                @Override
                public void onCoverClick(BaseFocusFeed feed, View v) {
                    ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(), Events.VideoFrom.FOCUSES.name(), "focus", -1, "follow");
                }

                @Override
                public void playFeedVideo(BaseFocusFeed feed, View v, int position) {
                    VideoUtil.openFocusVideoAt(getActivity(), feed, adapter.getBaseFeeds(), position);
                }

                @Override
                public void onOperationClick(BaseFocusFeed feed, View v) {
                    // The popup is created on first use and then reused; this fragment receives
                    // its delete callbacks.
                    if (morePopupMenu == null) {
                        morePopupMenu = new FeedMorePopupMenu();
                        morePopupMenu.setDeleteListener(SubFocusFragment.this);
                    }
                    // Ownership is checked against the current user id at click time rather than
                    // the id captured when the fragment was built.
                    boolean isMe = feed.isHis(UserUtils.getUserId());
                    morePopupMenu.setFeed(feed.relateid, feed, isMe);
                    morePopupMenu.show(getActivity());
                }

                @Override
                public void onCommentClick(BaseFocusFeed feed, View v, int position) {
                    if (commentHelper != null) {
                        // fromSource is inherited from LinearFeedListenerImpl.
                        commentHelper.handleFeedComment(feed, position, recyclerView, layoutManager, fromSource);
                    }
                }


            };
            listWrapper.setFeedEmptyView(emptyView, feedListener);

            final VideoAutoPlayController autoPlayController = new VideoAutoPlayController();
            autoPlayController.setListener(new VideoAutoPlayController.Listener() {
                @Override
                public void onPlayingVideoChanged() {
                    EventAgentWrapper.onEvent(getActivity(), "video_auto_play_success", "from", "focus");
                }
            });
            // The controller also listens to scrolling, and the recycler listener below passes
            // every recycled holder to both the controller and the state manager so they drop
            // per-view state.
            recyclerView.addOnScrollListener(autoPlayController);

            final LinearFeedStateManager stateManager = new LinearFeedStateManager();
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                    autoPlayController.onViewRecycled(holder);
                    stateManager.onViewRecycled(holder);
                }
            });

            adapter = new ExploreFocusAdapter(getActivity(), "focus", feedListener, listWrapper, stateManager);
            adapter.setHasStableIds(false);

            // Only onChanged, which fires on a full data-set change, sets dataChanged. Range
            // inserts, removals and moves leave it alone, so they never trigger the statistics
            // step in FocusGridLayoutManager.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    dataChanged = true;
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

            dataLoader = new ExploreFocusDataLoader();
            // The stored filter is applied before setupList so the first load uses it.
            filterType = PreferenceManager.getInt(FILTER_VALUE_KEY, 0);
            listWrapper.setFilterType(filterType);
            ExploreFocusItemDecoration decoration = new ExploreFocusItemDecoration(getContext());
            listWrapper.setupList(layoutManager, adapter, dataLoader, decoration);
            emptyView.startScrolling();
            listWrapper.emptyView.setJumpBtnText(StringUtils.getString(R.string.go_to_hot));

            loadingView = rootView.findViewById(R.id.progress_loading);
        }
    }

    @Override
    public int getTabPosition() {
        // Reports the adapter's data count, or 0 before the view has been set up.
        if (adapter != null) {
            return adapter.getDataCount();
        }
        return 0;
    }

    /**
     * Returns null unless the activity implements NetWorkBean.NetWorkObserver.
     */
    private NetWorkBean getNetWorkBean() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof NetWorkBean.NetWorkObserver) {
            return ((NetWorkBean.NetWorkObserver) activity).getNetWorkBean();
        }
        return null;
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void onDeleteStart() {
        // Shows the loading view until onDeleteSuccess or onDeleteFailed hides it.
        setLoadingVisible(true);
    }

    private void setLoadingVisible(boolean visible) {
        // isFragmentInvalid() is checked first, and when it returns true the loading view is left
        // untouched.
        if (isFragmentInvalid()) {
            return;
        }
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteSuccess(Object feed) {
        setLoadingVisible(false);
        // The deleted feed goes to the wrapper's addData, the same call the DeleteFocusInfo event
        // makes.
        listWrapper.addData(feed);
    }

    @Override
    public void onDeleteFailed(int errno, String error) {
        setLoadingVisible(false);
        // Error 1099 with a non-empty message shows the message as given; any other failure shows
        // the generic delete-failure string.
        if (errno == 1099 && !TextUtils.isEmpty(error)) {
            ToastUtils.showToast(getActivity(), error);
        } else {
            ToastUtils.showToast(getActivity(), R.string.toast_delete_failure);
        }
    }

    @Override
    public void onEmptyClick(View view) {
        // Instead of navigating directly, posts TabEvent(0) on the event bus for whichever
        // subscriber handles tab switching.
        TabEvent event = new TabEvent(0);
        EventBusManager.getInstance().getEventBus().post(event);
    }

    @Override
    public void onErrorClick(View view) {
        if (listWrapper != null) {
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
    public void onEmptyStateChanged(boolean isEmpty) {
        // Only the change to empty is handled: status 2 when the network is available, status 4
        // when it is not. Becoming non-empty leaves the status as it was.
        if (isEmpty && listWrapper != null) {
            if (HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                listWrapper.setViewStatus(2);
            } else {
                listWrapper.setViewStatus(4);
            }
        }
    }


    @Override
    public void setTabSelected(boolean isSelected) {
        if (layoutManager != null) {
            // Scrolls to the top before refreshing so the refresh header at position 0 is on
            // screen.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (listWrapper != null) {
            listWrapper.pullRefresh(isSelected);
        }
    }


    /**
     * Starts true so that the first full data change after creation only clears this flag, in
     * FocusGridLayoutManager, instead of resuming statistics.
     */
    boolean firstLoad = true;

    /**
     * Starts true and is false only between onStart and onStop; the type-46 user event checks it
     * before showing a toast.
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
        // With no data on resume, the empty view is hidden and a non-user pull refresh reloads the
        // list.
        if (adapter.getDataCount() == 0) {
            emptyView.setVisibility(View.GONE);
            listWrapper.pullRefresh(false);
        }
    }

    @Override
    public void onTabRefresh() {
        if (layoutManager != null) {
            // Also reached from a type-15 user event; it scrolls to the top and then forces a pull
            // refresh with true.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }

        if (listWrapper != null) {
            listWrapper.pullRefresh(true);
        }
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        if (adapter != null) {
            // Resumes statistics whenever the tab is shown, separately from the post-layout path
            // in FocusGridLayoutManager.
            adapter.resumeStatistics();
        }

    }


}
