/*
 * Shows one category's hot feed list in a RecyclerView and keeps it in step with the rest of the
 * app. The list is built once, by initList, either at once when the fragment is visible or two
 * seconds after its view is created. initList wires the adapter, data loader, row state manager
 * and video autoplay controller into the list wrapper, then starts a refresh. EventBus events for
 * comment and like counts and for vote results are applied to the adapter. Follow, more-menu
 * delete and comment clicks go to the network helpers, the popup menu and the host activity, which
 * report back through the fragment's callbacks.
 */
package com.bralefen.main.exploretag.hotnewfeeds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.ActionIcon;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.LinearImageView;
import com.bralefen.main.feed.linear.LinearVideoView;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentHelper;
import com.bralefen.views.recyclerview.LinearDividerDecoration;
import com.lidroid.xutils.BaseBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Works as a tab page for the host and as the delete listener of its own more-menu, so delete
 * progress and results come back to this fragment.
 */
public class ExploreHotnewfeedsFragment extends BaseExploreFragment implements TabFragListener, VideoDeletePopupMenu.DeleteVideoListener {
    View rootView;
    private RecyclerListViewWrapper<FocusData, FocusData> listWrapper;
    ExploreHotnewfeedsAdapter adapter;
    TitleCategoryBean category;
    private int tagPosition;
    FeedMorePopupMenu morePopupMenu;

    RecyclerView recyclerView;
    private boolean isLoaded = false;

    private View progressView;


    /**
     * The bundle must carry the "category" parcelable that onCreate reads. The stored position is
     * shifted by one, so a tabPosition of 0 is saved as 1. With a null bundle no arguments are set
     * at all, and onCreate then leaves category and tagPosition at their defaults.
     */
    public static ExploreHotnewfeedsFragment newInstance(Bundle bundle, int tagPosition) {
        ExploreHotnewfeedsFragment fragment = new ExploreHotnewfeedsFragment();
        if(bundle != null) {
            bundle.putInt("tagPosition", tagPosition + 1);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            category = bundle.getParcelable("category");
            tagPosition = bundle.getInt("tagPosition");
        }
        // Registration is guarded because greenrobot EventBus throws if the same subscriber
        // registers twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
        // Clearing the flag means a later initList call would build the list again. The adapter
        // then reports the feeds still on screen.
        isLoaded = false;
        if (adapter != null) adapter.reportVisibleFeeds(isLoaded(), recyclerView);
    }

    //直接在这里进行commit的刷新评论 点赞数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedUpdateInfo info) {
        if (info != null && info.isChanged() && adapter != null) {
            // The adapter updates its own data first and returns the row index. Only an index
            // above 0 leads to a refresh of the row on screen.
            int position = adapter.updateFeedCounts(info);
            //直接在这里进行commit的刷新评论 点赞数据
            if (position > 0) {
                View view = layoutManager.findViewByPosition(position);
                // A row that is not laid out gives null; its new counts show when it is next bound
                // from the adapter data.
                if (null == view) {
                    return;
                } else if(view instanceof LinearVideoView) {
                    LinearVideoView linearVideoView = ((LinearVideoView) view);
                    linearVideoView.updateFeedInfo(info);
                } else if(view instanceof LinearImageView) {
                    LinearImageView linearImageView = ((LinearImageView) view);
                    linearImageView.updateInfo(info);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteResult info) {
        // Vote results are ignored until initList has created the adapter.
        if (adapter != null) {
            adapter.updateVote(info);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a second onCreateView returns the same tree and any list
        // already built on it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_explore_hotnewfeeds, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Building is deferred for a page that is not yet visible. If setUserVisibleHint builds
        // the list first, the delayed call returns early through the isLoaded check. The runnable
        // does nothing once the fragment has no activity, and any exception it raises is
        // swallowed.
        if (getUserVisibleHint()) {
            initList(view);
        }else{
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try{
                               if(getActivity()==null){
                                   return;
                               }
                                initList(view);
                            }catch (Exception e){
                            }

                        }
                    },
                    2000);
        }
    }

    /**
     * Shared by initList, the count-update handler, the loading and comment click paths, and
     * setTabSelected.
     */
    LinearLayoutManager layoutManager;

    private void initList(View view) {
        // The flag is set before any work, so repeat calls from the delayed runnable or
        // setUserVisibleHint become no-ops.
        if(isLoaded) return;
        if(view == null)
            return;
        isLoaded = true;

        progressView = view.findViewById(R.id.progress_delete_loading);
        listWrapper = view.findViewById(R.id.recycler_view_wrapper);
        final FragmentActivity mContext = getActivity();

        // Works with the observer below: onChanged sets dataChanged, and the next real (non-pre)
        // layout clears it. The first such layout only clears firstLoad. Each later one flushes
        // the adapter's statistics, so the statistics are not flushed after the initial load.
        layoutManager = listWrapper.new CleverLoadingLinearLayoutManager(mContext) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (dataChanged && !state.isPreLayout()) {
                    if (firstLoad) {
                        firstLoad = false;
                    } else {
                        if (adapter != null) {
                            adapter.flushStatistics();
                        }
                    }
                    dataChanged = false;
                }
            }
        };
        final LinearFeedStateManager stateManager = new LinearFeedStateManager();
        recyclerView = listWrapper.getRecyclerView();
        // RecyclerView keeps a single RecyclerListener. The one set further down, which also
        // notifies the autoplay controller, replaces this one.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                stateManager.onViewRecycled(viewHolder);
            }
        });

        final LinearDividerDecoration decoration = new LinearDividerDecoration();

        adapter = new ExploreHotnewfeedsAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingClick(View view, AdapterLoadingView adapterLoadingView, boolean isTop, boolean isNomoreStatus) {
                // A click on the top loading view scrolls to the first row, then posts the refresh
                // so it runs after that scroll has been handled. Other clicks are passed to the
                // wrapper's own loading handling.
                if (isTop) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            listWrapper.autoRefresh();
                        }
                    });
                } else {
                    listWrapper.onLoadingClick(view, adapterLoadingView, isTop, isNomoreStatus);
                }
            }
        }, mContext, new LinearFeedListenerImpl(category.rank_name, Events.VideoFrom.HOT_DYNAMIC.name(), "hot_trends") {
            @Override
            public void onFocusClick(final BaseFocusFeed feed, final View view) {
                // Follow needs an author uid and a working network. Guests are sent to login
                // instead. The feed is remembered before the request is sent, and it is marked as
                // followed only on success.
                if (feed == null || feed.author == null || feed.author.getUid() == null) {
                    return;
                }

                Context appContext = BaseApplication.getContext();
                if (!HttpUtils.isNetworkAvailable(appContext)) {
                    ToastUtils.showToast(appContext, "无网络连接，请检查后重试");
                    return;
                }

                if (UserUtils.isLogin()) {
                    String ruid = feed.author.getUid();
                    adapter.rememberFocusFeed(recyclerView, view, feed);
                    UserNetHelper.followUser(ruid, "", "", new ModelRequestListener<BaseBean>() {

                        @Override
                        public void onAsyncResponse(BaseBean baseBean) {
                            // Only this async callback and onFailure take action. onResponse
                            // reaches an empty method.
                            onSuccess(baseBean);
                        }

                        @Override
                        public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                            onError(error, errno, errmsg, baseBean);
                        }

                        @Override
                        public void onResponse(BaseBean baseBean) {
                            onResponseData(baseBean);
                        }

                        public void onSuccess(BaseBean baseBean) {
                            // Marking the feed is posted through ThreadUtils rather than done in
                            // the callback, and it is skipped if there is no adapter.
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.markFeedFollowed(feed, recyclerView);
                                    }
                                }
                            });
                            EventAgentWrapper.onEvent(view.getContext(), "focuse_event", "from", fromSource);
                        }

                        public void onError(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                            ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                        }

                        public void onResponseData(BaseBean baseBean) {
                        }
                    });
                } else {
                    ActivityJumpUtils.jumpLoginActivity(getActivity());
                }
            }

            @Override
            public void onOperationClick(final BaseFocusFeed baseFocusFeed, View view) {
                // One menu is created on first use and reused for every feed after that. isHis
                // compares the feed with the current user's id, and that flag is passed to the
                // menu.
                if (morePopupMenu == null) {
                    morePopupMenu = new FeedMorePopupMenu();
                    morePopupMenu.setDeleteListener(ExploreHotnewfeedsFragment.this);
                }
                boolean isHis = baseFocusFeed.isHis(UserUtils.getUserId());


                morePopupMenu.setFeed(baseFocusFeed.relateid, baseFocusFeed, isHis);
                morePopupMenu.show(getActivity());
            }

            @Override
            public void onIconClick(ActionIcon item, int position, View view) {
                super.onIconClick(item, position, view);
                EventAgentWrapper.onEvent(ExploreHotnewfeedsFragment.this.getActivity(), "action_bar_click", "from", "hotnewfeeds");
            }

            @Override
            public void onCommentClick(BaseFocusFeed feed, View view, int position) {
                // commentHelper is set only when the host activity implements FeedCommentHelper.
                // Otherwise comment clicks do nothing.
                if (null != commentHelper) {
                    commentHelper.handleFeedComment(feed, position, recyclerView, layoutManager, fromSource);
                }
            }

            @Override
            public void playFeedVideo(BaseFocusFeed item, View v, int position) {
                // The whole feed list and the clicked position are passed, so the player opens at
                // that item within the list.
                VideoUtil.openHotVideo(getActivity(), category.rank_name, item, adapter.getFeeds(), position);
            }

            @Override
            public void onAuthorClick(BaseFocusFeed item, AuchorBean author, View postion) {
                // Only when the clicked author is the feed's own author and living is non-zero,
                // and the feed is a video, image or vote feed, is the user sent to the live view,
                // with living as its id. Every other case falls through to the default author
                // handling.
                if (author.equals(item.author) && item.author.living != 0) {
                    if (item instanceof VideoFeed || item instanceof ImageFeed || item instanceof VoteFeed) {
                        ActivityJumpCenter.jumpWithDefaults(postion.getContext(), String.valueOf(item.author.living), "HOT_DYNAMIC", item.author.getUid());
                        EventAgentWrapper.onEvent(postion.getContext(), "living_watch_time_event", "tag", fromSource);
                        return;
                    }
                }
                super.onAuthorClick(item, author, postion);
            }

            public void onFeedShown(BaseFocusFeed item, View v) {
                // Only feeds of type 1 are handed to WatchEventHelper.
                if (item != null && item.type == 1) {
                    WatchEventHelper.getInstance().setFeed(item);
                }
            }
        }, stateManager, category.rank_name);

        adapter.setNoMoreText(StringUtils.getString(R.string.exploretag_nomore, new Object[0]));
        // Only whole-data onChanged sets the flag. Range notifications do not set it, so they
        // never trigger the statistics flush.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                dataChanged = true;
            }
        });

        ExploreHotnewfeedsDataLoader loader = new ExploreHotnewfeedsDataLoader(category.rank_name);
        VideoAutoPlayController autoPlayController = new VideoAutoPlayController();
        listWrapper.getRecyclerView().addOnScrollListener(autoPlayController);
        // Replaces the listener set above, so recycled rows reach both the autoplay controller and
        // the state manager.
        listWrapper.getRecyclerView().setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                autoPlayController.onViewRecycled(viewHolder);
                stateManager.onViewRecycled(viewHolder);
            }
        });


        // The list is set up with the layout manager, adapter, loader and divider, and then
        // refreshed at once for the first page.
        listWrapper.setupList(layoutManager, adapter, loader, decoration);
        listWrapper.autoRefresh();

    }

    FeedCommentHelper commentHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Any host activity that does not implement FeedCommentHelper leaves commentHelper null.
        if (activity instanceof FeedCommentHelper) {
            commentHelper = (FeedCommentHelper) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * firstLoad lets the first data-change layout skip the statistics flush; dataChanged links the
     * adapter observer to onLayoutCompleted.
     */
    boolean firstLoad = true;
    boolean dataChanged = false;
    boolean needsRefresh = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the hint arrives before onCreateView, rootView is null and onViewCreated does the
        // building. Once the list exists, an empty adapter triggers a refresh each time the page
        // becomes visible.
        if (isVisibleToUser && rootView != null) {
            initList(rootView);
            if (adapter.getItemCount() == 0) {
                listWrapper.autoRefresh();
            }
        }
    }

    @Override
    public void onTabShown() {
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void onTabRefresh() {
        // A tab refresh reuses the selected path: scroll to the top, then pull to refresh.
        setTabSelected(true);
    }
    @Override
    public int getTabPosition() {
        // Gives the adapter's item count, or 0 before initList has run.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public void setTabVisible(boolean visible) {

    }

    @Override
    public void setTabSelected(boolean selected) {
        if (listWrapper != null) {
            // Any fling is stopped first, so the jump to row 0 is not undone by ongoing scrolling.
            listWrapper.getRecyclerView().stopScroll();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.pullRefresh(selected);
        }
    }

    private void showLoading(boolean show) {
        // Returns without touching progressView when isFragmentInvalid reports true.
        if (isFragmentInvalid()) {
            return;
        }
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteStart() {
        showLoading(true);
    }

    @Override
    public void onDeleteSuccess(Object object) {
        showLoading(false);
        // The object from the delete menu is passed to the list wrapper's addData.
        listWrapper.addData(object);
    }

    @Override
    public void onDeleteFailed(int errno, String errstring) {
        showLoading(false);
        // Error 1099 shows the server's message when there is one; every other failure, and 1099
        // without text, shows the generic delete-failure text.
        if (errno == 1099 && !TextUtils.isEmpty(errstring)) {
            ToastUtils.showToast(getActivity(), errstring);
        } else {
            ToastUtils.showToast(getActivity(), R.string.toast_delete_failure);
        }
    }
}
