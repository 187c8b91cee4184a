/*
 * Shows a user's feed list inside a profile tab. A RecyclerListViewWrapper drives the list:
 * MeDynamicDataLoader supplies pages, MeDynamicAdapter renders them, and an inline
 * LinearFeedListenerImpl handles taps on items. onCreate reads the arguments, and initViews builds
 * the wrapper, adapter, loader and video auto-play pieces behind null checks, so a recreated view
 * reuses them. Upload broadcasts, deletions and EventBus events refresh or patch the list, and
 * contentChanged records such changes so that onDestroy can post a UserBean to other subscribers.
 * The broadcast receiver and the EventBus subscription are both registered in onCreate and removed
 * in onDestroy.
 */
package com.bralefen.profile.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.FeedPublishDialog;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.picturecreate.PictureCreateManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.profile.ViewPagerViewCatch;
import com.bralefen.profile.adapter.MeDynamicAdapter;
import com.bralefen.profile.loader.MeDynamicDataLoader;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentDialogFragment;
import com.bralefen.video.widget.OnBottomSheetDialogFragmentListener;
import com.bralefen.views.recyclerview.LinearDividerDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeDynamicFragment extends BaseFragment implements FeedPublishDialog.FeedPublishDialogListener, RecyclerListViewWrapper.Listener, VideoDeletePopupMenu.DeleteVideoListener, MeFragmentListener {

    public static final String FRAGMENT_TAG = "me_dynamic";

    private String userId;
    private View rootView;
    private View loadingView;
    private RecyclerListViewWrapper<FocusData, FocusData> recyclerWrapper;
    private MeDynamicAdapter adapter;
    private LinearLayoutManager layoutManager;
    private OnHeadRefresh headRefreshListener;
    /**
     * Holds the error flag of the latest foot load. getVisibleCount reports a count only while
     * this is true.
     */
    private boolean refreshing;

    private FeedPublishDialog publishDialog;
    private FeedMorePopupMenu morePopupMenu;
    private FeedCommentDialogFragment commentDialog;
    private MeDynamicDataLoader dataLoader;
    private PictureCreateManager pictureCreateManager;
    private LinearFeedListener feedListener;
    /**
     * Set by refreshOnUpload and onDeleteSuccess. When it is true, onDestroy posts a UserBean with
     * type 47.
     */
    private boolean contentChanged = false;

    /**
     * Filled in onActivityCreated with the smaller screen dimension.
     */
    private int screenMinSize;

    /**
     * Set only when the host activity implements NoWorkPopManager; while it is null, the empty and
     * non-empty notifications are skipped.
     */
    private NoWorkPopManager noWorkPopManager;

    /**
     * Defaults to true. It chooses between reloadAll and refreshList when an upload finishes.
     */
    private boolean refreshSilent = true;

    //宿主当前展示的页面是否为本页
    private boolean isCurrentTab() {
        // The activity is checked before the parent fragment. The result is true for any
        // MeDynamicFragment the host reports as current, not only for this instance.
        FragmentActivity activity = getActivity();
        Fragment parentFragment = getParentFragment();
        ViewPagerViewCatch vpvc = null;
        if (activity != null && activity instanceof ViewPagerViewCatch) {
            vpvc = (ViewPagerViewCatch) activity;
        } else if (parentFragment != null && parentFragment instanceof ViewPagerViewCatch) {
            vpvc = (ViewPagerViewCatch) parentFragment;
        }
        if (vpvc != null) {
            Fragment fragment = vpvc.getFragment();
            if (fragment != null && fragment instanceof MeDynamicFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * onCreate reads the bundle keys uid, refresh_silent, margin_bottom, padding_top, show_loading
     * and flag.
     */
    public static MeDynamicFragment newInstance(Bundle args) {
        MeDynamicFragment fragment = new MeDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //图片或视频发布成功后刷新feed流
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are the ones registerUploadReceiver adds. The image action logs its
            // parcelable extra before running the same refresh as the video action.
            String action = intent.getAction();
            if ("com.bralefen.broadcast.send.image".equals(action)) {
                UploadPhotoBean bean = intent.getParcelableExtra("send_image_bean");
                LivingLog.d("dev-log", "upload-image-receive, bean:" + bean.toString());
                refreshOnUpload();
            } else if ("com.bralefen.broadcast.sendvideo.success".equals(action)) {
                refreshOnUpload();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing or empty uid makes initViews fall back to the logged-in user's id for the
            // data loader.
            userId = args.getString("uid");
            refreshSilent = args.getBoolean("refresh_silent", true);
            marginBottom = args.getInt("margin_bottom", 0);
            paddingTop = args.getInt("padding_top", 0);
            showLoading = args.getBoolean("show_loading", false);
            flag = args.getInt("flag", 0);
        }
        // Paired with the unregister in onDestroy.
        registerUploadReceiver();
        // The isRegistered check keeps a second onCreate on the same instance from registering
        // twice, which EventBus rejects.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls, so state built by
        // initViews survives view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me_dynamic, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof NoWorkPopManager) {
            noWorkPopManager = (NoWorkPopManager) activity;
        }

        // Keeps the smaller of width and height. For example, 1080x2340 in portrait gives 1080,
        // and the same screen in landscape also gives 1080.
        int screenWith = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        if (screenWith < screenHeight) {
            screenMinSize = screenWith;
        } else {
            screenMinSize = screenHeight;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // The unregister above happens before this post, so this fragment does not receive its own
        // UserBean; other registered instances handle it in onEventMainThread(UserBean).
        if (contentChanged) {
            EventBusManager.getInstance().getEventBus().post(new UserBean(47));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo neededFresh) {
        // Takes the DeleteFocusInfo that onDeleteSuccess posts and hands its feed to the wrapper's
        // addData, the same call onDeleteSuccess makes.
        if (neededFresh != null && neededFresh.getFeed() != null) {
            BaseFocusFeed deleteFeed = neededFresh.getFeed();
            if (recyclerWrapper != null) {
                recyclerWrapper.addData(deleteFeed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Reloads only when type is 47 and errno is 0. onDestroy posts type 47 after this page's
        // content changed.
        if (userBean.type == 47 && userBean.errno == 0) {
            refreshList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteResult voteResult) {
        // Vote results that arrive before initViews has created the adapter are dropped.
        if (adapter != null) {
            adapter.applyVoteResult(voteResult);
        }
    }

    private void refreshList() {
        if (recyclerWrapper != null) {
            recyclerWrapper.refreshList(false, false);
        }
    }

    private void initViews(View view) {
        // Only the loader gets the fallback id. The userId field stays as passed, and
        // playFeedVideo and the auto-play event label read it.
        String uid = userId;
        if (TextUtils.isEmpty(uid)) {
            uid = UserUtils.getUserId();
        }

        // Each piece is created only when null, so a second initViews on a reused view keeps the
        // same wrapper, manager, listener, loader and adapter.
        if (loadingView == null) {
            loadingView = view.findViewById(R.id.progress_loading);
        }
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        if (recyclerWrapper == null) {
            recyclerWrapper = view.findViewById(R.id.recycler_view_wrapper);
            recyclerWrapper.setListener(this);
            recyclerWrapper.emptyView.setEmptyText(StringUtils.getString(R.string.have_no_content));
            recyclerWrapper.emptyView.initEmptyStyle();
            recyclerWrapper.getSwipeToLoadLayout().setBackgroundColor(Color.WHITE);
        }
        // Replaced on every initViews call. Head loads go to ignoreFocusData, which does nothing,
        // and foot loads go to handleFocusData.
        recyclerWrapper.setOnRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack() {
            @Override
            public void onHeadLoaded(Object data, boolean error, boolean restore) {
                ignoreFocusData((FocusData) data, error, restore);
            }

            @Override
            public void onFootLoaded(Object data, boolean error, boolean restore) {
                handleFocusData((FocusData) data, error, restore);
            }

            public void handleFocusData(FocusData focusData, boolean error, boolean restore) {
                refreshing = error;
                if (focusData != null
                        && focusData.feeds != null) {
                    // Empty or non-empty is reported only while this tab is current, using the
                    // size of the page just loaded.
                    if (noWorkPopManager != null && isCurrentTab()) {
                        if (focusData.feeds.size() == 0) {
                            noWorkPopManager.onEmpty();
                        } else {
                            noWorkPopManager.onNotEmpty();
                        }
                    }

                    //flag 为 1 或 2 时，自动打开第一条非私密的直播
                    if (flag == 1) {
                        // The first feed of type 1 whose LiveFeed is not private is opened. For
                        // example, with feeds [type 2, private type 1, public type 1], the third
                        // one opens.
                        for (BaseFeed feed : focusData.feeds) {
                            if (feed.type == 1) {
                                LiveFeed liveFeed = (LiveFeed) feed;
                                if (liveFeed.isPrivacy()) {
                                    continue;
                                }
                                ActivityJumpUtils.jumpFocuse(feed, getContext(), Events.VideoFrom.PERSON.name(), null, -1, null);
                                // Resetting flag to 0 stops later loads from opening another live.
                                flag = 0;
                                break;
                            }
                        }
                    } else if (flag == 2) {
                        for (BaseFeed feed : focusData.feeds) {
                            if (feed.type == 1) {
                                LiveFeed liveFeed = (LiveFeed) feed;
                                if (liveFeed.isPrivacy()) {
                                    continue;
                                }
                                // Same search as for flag 1, but the jump uses the "video_guide"
                                // source instead of the PERSON name.
                                ActivityJumpUtils.jumpFocuse(feed, getContext(), "video_guide", null, -1, null);
                                flag = 0;
                                break;
                            }
                        }
                    }
                }
            }

            public void ignoreFocusData(FocusData focusData, boolean error, boolean restore) {
            }
        });
        if (feedListener == null) {
            feedListener = new LinearFeedListenerImpl(FRAGMENT_TAG, "home_me", "personal_home") {
                @Override
                public void onCoverClick(BaseFocusFeed feed, View v) {
                    ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(), "home_me", FRAGMENT_TAG, -1, null);
                }

                @Override
                public void playFeedVideo(BaseFocusFeed feed, View v, int position) {
                    // Passes the whole adapter list with the tapped position. userId may be empty
                    // here when the page was opened without a uid.
                    VideoUtil.openVideoFromSource(getActivity(), userId, feed, adapter.getFeeds(), position, "tag_dynamic", 10, "home_me");
                }

                @Override
                public void onOperationClick(BaseFocusFeed feed, View view) {
                    // Created once. The fragment is its delete listener, so onDeleteStart,
                    // onDeleteSuccess and onDeleteFailed come back here.
                    if (morePopupMenu == null) {
                        morePopupMenu = new FeedMorePopupMenu();
                        morePopupMenu.setDeleteListener(MeDynamicFragment.this);
                    }
                    boolean isOwner = false;
                    if (feed instanceof BaseFocusFeed) {
                        // isOwner is true only when the feed belongs to the logged-in user, and it
                        // is passed to setFeed with the feed.
                        isOwner = feed.isHis(UserUtils.getUserId());
                    }
                    morePopupMenu.setFeed(feed.relateid, feed, isOwner);
                    morePopupMenu.show(getActivity());
                }

                @Override
                public void onCommentClick(final BaseFocusFeed feed, View v, final int position) {
                    // The dialog is created on the first tap; later taps only swap in the new
                    // feed's info.
                    if (commentDialog == null) {
                        commentDialog = FeedCommentDialogFragment.newInstance(feed.relateid, String.valueOf(feed.type), 0, feed.author.getUid(), "me");
                    } else {
                        commentDialog.setFeedInfo(feed.relateid, String.valueOf(feed.type), feed.author.getUid(), "me");
                    }
                    commentDialog.show(getFragmentManager(), FeedCommentDialogFragment.getFragmentTag());
                    // Compares the tapped position with the first visible one. If the item is at
                    // or above it, the list jumps to the item; otherwise it scrolls by the item's
                    // top. For example, a top of 300 scrolls up 300 now.
                    int lastPlayIndex = layoutManager.findFirstVisibleItemPosition();
                    final int top = layoutManager.findViewByPosition(position).getTop();
                    if (position <= lastPlayIndex) {
                        recyclerView.scrollToPosition(position);
                    } else {
                        recyclerView.scrollBy(0, top);
                    }
                    commentDialog.setDismissListener(new OnBottomSheetDialogFragmentListener() {
                        @Override
                        public void onDismiss() {
                            // Undoes the offset on dismiss, for example scrolling back 300. This
                            // runs in either branch above.
                            recyclerView.scrollBy(0, -top);
                        }
                    });
                }
            };
        }
        if (dataLoader == null) {
            // Built once with the id chosen on the first initViews.
            dataLoader = new MeDynamicDataLoader(uid);
        }
        if (adapter == null) {
            // Everything in this block runs only once, when the adapter is first built, including
            // fetching recyclerView, which setUserVisible and the comment scroll logic use.
            adapter = new MeDynamicAdapter(recyclerWrapper, getActivity(), FRAGMENT_TAG);
            adapter.setListener(feedListener);
            LinearDividerDecoration decoration = new LinearDividerDecoration();
            recyclerWrapper.setupList(layoutManager, adapter, dataLoader, decoration);
            recyclerView = recyclerWrapper.getRecyclerView();
            autoPlayController = new VideoAutoPlayController();
            autoPlayController.setListener(new VideoAutoPlayController.Listener() {
                @Override
                public void onPlayingVideoChanged() {
                    // An empty userId logs "others_personal_page"; a set one logs "home_me".
                    String from = TextUtils.isEmpty(userId) ? "others_personal_page" : "home_me";
                    EventAgentWrapper.onEvent(getActivity(), "video_auto_play_success", "from", from);
                }
            });
            recyclerView.addOnScrollListener(autoPlayController);
            final LinearFeedStateManager stateManager = new LinearFeedStateManager();
            adapter.setStateManager(stateManager);
            // Both the auto-play controller and the shared state manager are told about each
            // recycled holder.
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    autoPlayController.onViewRecycled(holder);
                    stateManager.onViewRecycled(holder);
                }
            });
            // Only the top padding is replaced, using the padding_top argument.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            // The wrapper's layout params must be RelativeLayout params for this cast. The
            // margin_bottom argument becomes the bottom margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerWrapper.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, 0, 0, marginBottom);
            }
        }
        if (showLoading) {
            // Setting the flag here makes a later setLoadingWrap(true) a no-op, since the wrapper
            // already uses the 65dp wrap height.
            loadingWrapContent = true;
            recyclerWrapper.setLoadingWrapContent(DisplayUtils.dip2px(65.0F));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is non-null here because onViewCreated ran initViews first. An empty list, such
        // as after a failed first load or deleting every item, triggers a reload.
        if (adapter.getDataCount() == 0) {
            recyclerWrapper.refreshList(false, false);
        }
    }

    @Override
    public void onEmptyClick(View v) {
        // Tapping the empty view leads into the publish flow.
        onPublishEntryClick(v);
    }

    @Override
    public void onErrorClick(View v) {
        if (recyclerWrapper != null) {
            recyclerWrapper.refreshList(false, false);
        }
    }

    @Override
    public void onDeleteStart() {
        // The loading view stays visible until onDeleteSuccess or onDeleteFailed hides it.
        setLoadingVisible(true);
    }

    @Override
    public void onDeleteSuccess(Object object) {
        setLoadingVisible(false);
        if (recyclerWrapper != null) {
            // The deleted object goes to the wrapper's addData. The count is checked afterwards,
            // so deleting the last item reports empty.
            recyclerWrapper.addData(object);
        }
        if (isCurrentTab() && noWorkPopManager != null && adapter.getDataCount() == 0) {
            noWorkPopManager.onEmpty();
        }

        if (object instanceof BaseFocusFeed) {
            // Only BaseFocusFeed deletions are broadcast on the EventBus.
            EventBusManager.getInstance().getEventBus().post(new DeleteFocusInfo((BaseFocusFeed) object));
        }
        contentChanged = true;
    }

    @Override
    public void onDeleteFailed(int errno, String msg) {
        setLoadingVisible(false);
        // Error 1099 with a non-empty message shows the server's text; any other failure shows the
        // generic delete-failure string.
        if (errno == 1099 && !TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(getActivity(), msg);
            return;
        }
        ToastUtils.showToast(getActivity(), R.string.toast_delete_failure);
    }

    private void setLoadingVisible(boolean visible) {
        // A no-op while isFragmentInvalid() is true.
        if (isFragmentInvalid()) {
            return;
        }
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void registerUploadReceiver() {
        // The two actions here are exactly the ones onReceive checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralefen.broadcast.send.image");
        filter.addAction("com.bralefen.broadcast.sendvideo.success");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, filter);
    }


    public void onPublishEntryClick(View v) {
        // Users who are not logged in are sent to the login page instead of the dialog.
        if (UserUtils.isLogin()) {
            showPublishDialog();
            EventAgentWrapper.onEvent(getActivity(), "publish_personal_feed_click");
        } else {
            ActivityJumpUtils.jumpLoginActivity(getActivity());
        }
    }

    public void refreshOnUpload() {
        if (recyclerWrapper != null) {
            // With the default refreshSilent of true, the list uses reloadAll rather than
            // refreshList.
            if (refreshSilent) {
                recyclerWrapper.reloadAll();
            } else {
                recyclerWrapper.refreshList(false, false);
            }
        }
        contentChanged = true;
    }

    private void showPublishDialog() {
        // Created on first use, with this fragment as its listener for the video and picture
        // choices.
        if (publishDialog == null) {
            publishDialog = new FeedPublishDialog(getActivity(), R.style.ReportDialog);
            publishDialog.setFeedPublishDialogListener(this);
        }
        publishDialog.show();
    }

    @Override
    public void onLittleVideoClick(View v) {
        // publishDialog is non-null here because these callbacks come from it.
        publishDialog.dismiss();
        LocalVideoManager.startLocalVideoPage(getActivity(), true, "personal", null, -1);
    }

    @Override
    public void onTakePictureClick(View v) {
        publishDialog.dismiss();
        // Only ensures the manager exists; onActivityResult later forwards camera results to it.
        initPictureManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pictureCreateManager != null) {
            // Results are forwarded only once onTakePictureClick has created the manager.
            pictureCreateManager.onCameraResultFromFragment(requestCode, resultCode, data, this);
        }
    }

    private void initPictureManager() {
        if (pictureCreateManager == null) {
            pictureCreateManager = new PictureCreateManager();
        }
    }

    @Override
    public void scrollToTop() {
        if (layoutManager != null) {
            // Part of MeFragmentListener; jumps to item 0 with no offset.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (recyclerWrapper != null) {
            // Writes the wrapper's interceptEnabled field directly.
            recyclerWrapper.interceptEnabled = enabled;
        }
    }

    @Override
    public void refreshData() {
        if (recyclerWrapper != null) {
            // The same reload that a silent upload refresh uses.
            recyclerWrapper.reloadAll();
        }
    }


    public static final int MODE_PERSON = 1;
    public static final int MODE_GUIDE = 2;

    private VideoAutoPlayController autoPlayController;


    public void setUserVisible(boolean userVisible) {
        if (!userVisible) {
            // Hiding clears the latch, so the next time the page becomes visible it can start
            // auto-play again.
            autoPlayStarted = false;
            return;
        }
        if (autoPlayStarted) {
            return;
        }
        if (recyclerView != null && autoPlayController != null) {
            // Reports an idle scroll state to the controller, as if scrolling had just stopped.
            // The latch is set only when recyclerView and the controller exist, so an early call
            // can retry later.
            autoPlayController.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
            autoPlayStarted = true;
        }
    }

    private boolean loadingWrapContent = false;

    public void setLoadingWrap(boolean wrapContent) {
        // Repeated calls with the same value do nothing. Without a wrapper, only the flag is
        // stored.
        if (loadingWrapContent == wrapContent) {
            return;
        }
        loadingWrapContent = wrapContent;
        if (recyclerWrapper != null) {
            if (loadingWrapContent) {
                recyclerWrapper.setLoadingWrapContent(DisplayUtils.dip2px(65.0F));
            } else {
                recyclerWrapper.setLoadingMatchParent();
            }
        }
    }

    public int getVisibleCount() {
        // Returns -1 unless the adapter exists and the last foot load set refreshing.
        if (adapter != null && refreshing) {
            return adapter.getDataCount();
        }
        return -1;
    }

    public void setOnHeadRefresh(OnHeadRefresh listener) {
        this.headRefreshListener = listener;
    }

    public interface OnHeadRefresh {
        void onRefresh(FocusData feedData, boolean error, boolean restore);
    }

    /**
     * Reset by setUserVisible(false); set after a successful auto-play start.
     */
    private boolean autoPlayStarted = false;

    private int marginBottom = 0;
    private int paddingTop = 0;
    private RecyclerView recyclerView;

    private boolean showLoading = false;
    /**
     * 1 or 2 opens the first public live after a load; any other value does nothing.
     */
    private int flag;

}
