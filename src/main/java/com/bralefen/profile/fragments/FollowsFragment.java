/*
 * Shows the follow feed of one user in a vertical list and handles the actions on its items.
 * newInstance stores uid and gender as arguments. onViewCreated reads them back and builds the
 * list from a FollowsDataLoader, a FollowsAdapter, a video autoplay scroll listener and a per-item
 * state manager, then starts a refresh. The fragment registers with the event bus from onCreate
 * until onDestroy. Deletions reported through the event bus and through the more-options popup are
 * both handed to the wrapper's addData. The item listener handles cover taps, the more-options
 * menu, video playback and a reused comment dialog that scrolls the tapped item into view.
 */
package com.bralefen.profile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.profile.adapter.FollowsAdapter;
import com.bralefen.profile.loader.FollowsDataLoader;
import com.bralefen.profile.ta.FollowsBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentDialogFragment;
import com.bralefen.video.widget.OnBottomSheetDialogFragmentListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowsFragment extends BaseFragment implements VideoDeletePopupMenu.DeleteVideoListener {

    /**
     * Used as the source tag for the item listener, activity jumps, video opening and the adapter.
     */
    public static final String PERSON_FOLLOW = "person_follow";

    private String uid;
    private String gender;

    private FeedMorePopupMenu morePopupMenu;
    private FeedCommentDialogFragment commentDialog;
    
    private RecyclerListViewWrapper<FollowsBean, FocusData> feedWrapper;
    private FollowsDataLoader dataLoader;
    private FollowsAdapter adapter;
    
    private LinearLayoutManager layoutManager;

    // loading progress bar
    private View loadingView;

    private RecyclerView recyclerView;

    /**
     * The argument keys must match the ones read in onViewCreated.
     */
    public static FollowsFragment newInstance(String uid, String gender) {
        FollowsFragment fragment = new FollowsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        arguments.putString("gender", gender);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a recreated fragment from registering twice with the same event bus.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo info) {
        // The deleted feed takes the same addData path as a successful delete from the popup menu.
        if (info != null && info.getFeed() != null) {
            BaseFocusFeed relation = info.getFeed();
            if (feedWrapper != null) {
                feedWrapper.addData(relation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            uid = arguments.getString("uid");
            gender = arguments.getString("gender");
        }

        // With no uid, the method returns before any list setup, so feedWrapper stays null. The
        // event and delete callbacks check for that null.
        if (TextUtils.isEmpty(uid))
            return;

        loadingView = view.findViewById(R.id.progress_loading);
        feedWrapper = (RecyclerListViewWrapper<FollowsBean, FocusData>) view.findViewById(R.id.recycler_view_wrapper);
        recyclerView = feedWrapper.getRecyclerView();

        layoutManager = new LinearLayoutManager(getContext());
        dataLoader = new FollowsDataLoader(uid);
        VideoAutoPlayController autoPlayController = new VideoAutoPlayController();
        recyclerView.addOnScrollListener(autoPlayController);

        LinearFeedStateManager stateManager = new LinearFeedStateManager();
        // Each recycled holder is reported to both the autoplay controller and the state manager,
        // so both drop what they hold for that view.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                autoPlayController.onViewRecycled(holder);
                stateManager.onViewRecycled(holder);
            }
        });

        LinearFeedListenerImpl listener = new LinearFeedListenerImpl(PERSON_FOLLOW, PERSON_FOLLOW) {

            @Override
            public void onCoverClick(BaseFocusFeed feed, View v) {
                ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(), PERSON_FOLLOW, PERSON_FOLLOW, -1, null);
            }

            @Override
            public void onOperationClick(BaseFocusFeed feed, View v) {
                // The menu is created on first use, and the fragment becomes its delete listener
                // so the onDelete callbacks below fire.
                if (morePopupMenu == null) {
                    morePopupMenu = new FeedMorePopupMenu();
                    morePopupMenu.setDeleteListener(FollowsFragment.this);
                }

                // The menu gets a flag telling whether the feed belongs to the logged-in user.
                boolean isMyself = feed.isHis(UserUtils.getUserId());
                morePopupMenu.setFeed(feed.relateid, feed, isMyself);
                morePopupMenu.show(FollowsFragment.this.getActivity());

            }

            @Override
            public void playFeedVideo(BaseFocusFeed feed, View v, int position) {
                // The adapter's whole follow list and the tapped position are passed on, and
                // adapter is read at tap time, after it is assigned below.
                VideoUtil.openVideoFromSource(FollowsFragment.this.getActivity(), "", feed, adapter.getFollows(), position, "tag_follow",
                        11,PERSON_FOLLOW);
            }

            @Override
            public void onCommentClick(BaseFocusFeed feed, View v, final int top) {
                // A single dialog is kept. Later taps only replace its feed info before it is
                // shown again.
                if (commentDialog == null) {
                    commentDialog = FeedCommentDialogFragment.newInstance(
                            feed.relateid, String.valueOf(feed.type), 0, feed.author.getUid(), "follow");
                } else {
                    commentDialog.setFeedInfo(feed.relateid, String.valueOf(feed.type), feed.author.getUid(), "follow");
                }
                commentDialog.show(FollowsFragment.this.getFragmentManager(), FeedCommentDialogFragment.getFragmentTag());

                // Holds the first visible position. If the tapped item is at or above it, the list
                // jumps there. Otherwise the list scrolls by the item's top, so an item at 300 px
                // moves up by 300.
                int last  = layoutManager.findFirstVisibleItemPosition();
                View view = layoutManager.findViewByPosition(top);
                int offset = view.getTop();
                if (top <= last) {
                    recyclerView.scrollToPosition(top);
                } else {
                    recyclerView.scrollBy(0, offset);
                }
                // On dismiss, the list scrolls back by the same captured offset.
                commentDialog.setDismissListener(new OnBottomSheetDialogFragmentListener() {
                    @Override
                    public void onDismiss() {
                        recyclerView.scrollBy(0, - offset);
                    }
                });
            }
        };
        // The adapter receives the listener and state manager built above, and it supplies the
        // decoration used by setupList.
        adapter = new FollowsAdapter(feedWrapper, getActivity(),uid,gender,stateManager,listener,PERSON_FOLLOW);
        feedWrapper.setupList(layoutManager, adapter, dataLoader, adapter.itemDecoration);
        // Only the top padding changes, to 1 dp. The other sides keep their current values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                DisplayUtils.dpToPx(1.0f),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom());
        // Starts the first load through the data loader.
        feedWrapper.autoRefresh();
    }

    @Override
    public void onDeleteStart() {
        setLoadingVisible(true);
    }

    @Override
    public void onDeleteSuccess(Object model) {
        setLoadingVisible(false);
        if (feedWrapper != null) {
            feedWrapper.addData(model);
        }
    }

    @Override
    public void onDeleteFailed(int errno, String msg) {
        setLoadingVisible(false);
        // A non-empty message is shown as given only when errno is 1099. Every other failure shows
        // the generic delete-failure string.
        if (errno == 1099 && !TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(getActivity(), msg);
        } else {
            ToastUtils.showToastRes(getActivity(), R.string.toast_delete_failure);
        }
    }

    private void setLoadingVisible(boolean visible) {
        // Returns early when the fragment is no longer valid, so the loading view is not touched
        // then.
        if (isFragmentInvalid()) return;
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}
