/*
 * Hosts the nearby dynamic feed list. onViewCreated builds a NearByDynamicDataLoader from the
 * saved nearby filter and an adapter whose LinearFeedStateManager is also released by the
 * RecyclerView's recycle listener, then wires both into the RecyclerListViewWrapper, which drives
 * refresh and paging. A pull refresh starts on resume when the list is empty and on tab selection,
 * each time after scrolling to the top. Filter choices update the loader and either refresh at
 * once or queue a refresh if a request is running. Vote results from EventBus go to the adapter,
 * and deleted feeds go to the list wrapper.
 */
package com.bralefen.main.nearby.dynamic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.main.nearby.NearbyFilterManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.nearby.FilterListener;
import com.bralefen.nearby.FilterParamBean;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentHelper;
import com.bralefen.views.recyclerview.LinearDividerDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearByDynamicFragment extends BaseFragment implements TabFragListener,
        VideoDeletePopupMenu.DeleteVideoListener, NearbyFilterManager.OnFilterClickListener, FilterListener {

    /**
     * Passed as the adapter's pager-manager tag, as the feed listener's tag and as the tag for
     * cover-click jumps.
     */
    public static final String TAG = "nearby_dynamic_tag";

    View rootView;

    private RecyclerListViewWrapper<FocusData, FocusData> listWrapper;
    private NearByDynamicAdapter adapter;
    private NearByDynamicDataLoader dataLoader;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private FeedCommentHelper commentHelper;
    private FeedMorePopupMenu morePopupMenu;

    /**
     * Read once when the fragment is constructed. Later filter changes go straight to the loader
     * and do not update these fields.
     */
    private int filterGender = NearbyFilterManager.getGender();
    private int filterType =  NearbyFilterManager.getType();

    public static NearByDynamicFragment newInstance() {
        Bundle arguments = new Bundle();
        NearByDynamicFragment nearByDynamicFragment = new NearByDynamicFragment();
        nearByDynamicFragment.setArguments(arguments);
        return nearByDynamicFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard prevents a second registration; registration is what lets onEventMainThread
        // receive VoteResult events.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nearby_dynamic_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Comment handling works only when the host activity implements FeedCommentHelper.
        // Otherwise commentHelper stays null and comment clicks do nothing.
        if (activity instanceof FeedCommentHelper) {
            commentHelper = (FeedCommentHelper) activity;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listWrapper = (RecyclerListViewWrapper) view.findViewById(R.id.recycler_view_wrapper);

        recyclerView = this.listWrapper.getRecyclerView();

        layoutManager = new LinearLayoutManager(this.getContext());

        this.dataLoader = new NearByDynamicDataLoader(filterGender, filterType);

        // Scroll listener that tracks the auto-playing video; each change is logged as an
        // analytics event with the source nearby.
        VideoAutoPlayController autoPlayController = new VideoAutoPlayController();
        autoPlayController.setListener(new VideoAutoPlayController.Listener() {
            @Override
            public void onPlayingVideoChanged() {
                EventAgentWrapper.onEvent(getActivity(), "video_auto_play_success", "from", "nearby");
            }
        });
        recyclerView.addOnScrollListener(autoPlayController);

        final LinearFeedStateManager stateManager = new LinearFeedStateManager();
        // Recycled holders are released from both the auto-play controller and the state manager,
        // which is the same state manager the adapter reads when binding.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                autoPlayController.onViewRecycled(holder);
                stateManager.onViewRecycled(holder);
            }
        });

        final LinearFeedListenerImpl feedListener = new LinearFeedListenerImpl(TAG,
                Events.VideoFrom.NEARBY_DYNAMICS.name(), "nearby_dynamics") {
            @Override
            public void onCoverClick(BaseFocusFeed feed, View v) {
                ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(),
                        Events.VideoFrom.NEARBY_DYNAMICS.name(), TAG, -1, "local");
            }

            @Override
            public void playFeedVideo(BaseFocusFeed feed, View v, int position) {
                // Opens the player with the adapter's whole feed list and the tapped position.
                VideoUtil.openNearbyVideo(getActivity(), feed, adapter.getFeeds(), position);
            }

            @Override
            public void onOperationClick(BaseFocusFeed feed, View v) {
                // The popup is created once and reused, and this fragment receives its delete
                // callbacks.
                if (morePopupMenu == null) {
                    morePopupMenu = new FeedMorePopupMenu();
                    morePopupMenu.setDeleteListener(NearByDynamicFragment.this);
                }
                // Whether the current user owns the feed is passed to the menu together with the
                // feed's relateid.
                boolean isMine = feed.isHis(UserUtils.getUserId());
                morePopupMenu.setFeed(feed.relateid, feed, isMine);
                morePopupMenu.show(getActivity());
            }

            @Override
            public boolean onLikeClick(BaseFocusFeed feed, View v) {
                // Liking needs a logged-in user. Otherwise the login screen opens and false is
                // returned without calling the base handler.
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(getActivity());
                    return false;
                }
                return super.onLikeClick(feed, v);
            }

            @Override
            public void onCommentClick(BaseFocusFeed feed, View v, int position) {
                if (commentHelper != null) {
                    commentHelper.handleFeedComment(feed, position, recyclerView, layoutManager, this.fromSource);
                }
            }
        };
        // The list wrapper serves as the adapter's loading-view listener.
        this.adapter = new NearByDynamicAdapter(this.listWrapper, getActivity(), stateManager, feedListener, TAG);
        this.listWrapper.setupList(layoutManager, this.adapter, this.dataLoader, new LinearDividerDecoration());
        // Sets a 1 dp top padding and keeps the other three sides as they were.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), DisplayUtils.dpToPx(1.0F), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.listWrapper == null || this.adapter == null) {
            return;
        }

        // Only an empty list triggers a refresh on resume, so coming back keeps the existing
        // content and scroll position.
        if (this.adapter.getDataCount() == 0) {
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPositionWithOffset(0, 0);
            }

            this.listWrapper.pullRefresh(false);
        }
    }

    @Override
    public void onTabRefresh() {
        // A tab refresh behaves the same as selecting the tab with true.
        setTabSelected(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteResult voteResult) {
        // Delivered on the main thread, so the adapter's notifyItemChanged runs there.
        adapter.updateVote(voteResult);
    }


    @Override
    public int getTabPosition() {
        // Returns the number of loaded feeds, or 0 before onViewCreated has created the adapter.
        if (adapter != null) {
            return adapter.getDataCount();
        }
        return 0;
    }

    @Override
    public void setTabSelected(boolean is) {
        // Does nothing until onViewCreated has set the list wrapper.
        if (this.listWrapper != null) {
            if(layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0,0);
            }
            this.listWrapper.pullRefresh(is);
        }
    }

    @Override
    public void setTabVisible(boolean is) {

    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void onTabShown() {

    }

    private void showLoadingState(boolean show) {
        if (isFragmentInvalid()) {
            return;
        }
    }

    @Override
    public void onDeleteStart() {
        showLoadingState(true);
    }

    @Override
    public void onDeleteSuccess(Object object) {
        showLoadingState(false);
        listWrapper.addData(object);
    }

    @Override
    public void onDeleteFailed(int errno, String err) {
        showLoadingState(false);
        // Error number 1099 with a non-empty message shows that message as given; any other
        // failure shows the generic delete-failure text.
        if (errno == 1099 && !TextUtils.isEmpty(err)) {
            ToastUtils.show(this.getActivity(), err);
        } else {
            ToastUtils.showToast(this.getActivity(), R.string.toast_delete_failure);
        }
    }

    @Override
    public void onDismiss() {
        // Turns the snackbar back on after it was turned off in onFilterChanged.
        FragmentActivity activity = getActivity();
        if (activity instanceof SnackBarBaseFragmentActivity) {
            ((SnackBarBaseFragmentActivity) activity).showSnakBar(true);
        }
    }

    @Override
    public void onFilterApplied(FilterParamBean bean) {
        if (bean != null) {
            // A value of -1 leaves the loader's current gender or type unchanged.
            if (bean.gender != -1 && dataLoader != null) {
                this.dataLoader.setGender(bean.gender);
            }

            if(bean.type != -1 && dataLoader != null){
                this.dataLoader.setType(bean.type);
            }

            // While a list request is in flight, the refresh is queued instead. retryIfPending
            // starts it when that request ends and drops the in-flight result.
            if(dataLoader != null && dataLoader.isLoading2()){
                dataLoader.setPendingRefresh(true);
            } else {
                onTabRefresh();
            }
        }
    }

    @Override
    public void onFilterChanged() {
        // Hides the snackbar before opening the filter panel, with this fragment as the panel's
        // listener.
        FragmentActivity activity = getActivity();
        if (activity instanceof SnackBarBaseFragmentActivity) {
            ((SnackBarBaseFragmentActivity) activity).showSnakBar(false);
        }

        NearbyFilterManager.getInstance().showFilter(getContext(), rootView, 2, this);
    }
}
