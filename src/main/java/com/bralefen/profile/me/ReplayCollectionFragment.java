/*
 * Lists an author's replay collection as a linear feed with autoplaying video and lets the user
 * delete items. onCreate reads the uid and registers on the shared event bus. The view is inflated
 * once and kept, and initViews builds the list, feed listener, loader and adapter only the first
 * time, so later view recreations reuse them. Deletions come back through the DeleteVideoListener
 * callbacks, and onDestroy posts a follow-up event if any deletion succeeded, then unregisters.
 */
package com.bralefen.profile.me;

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
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.profile.adapter.ReplayCollectionAdapter;
import com.bralefen.profile.loader.ReplayCollectionDataLoader;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplayCollectionFragment extends BaseFragment implements RecyclerListViewWrapper
        .Listener, VideoDeletePopupMenu.DeleteVideoListener {
    public static final String FRAGMENT_TAG = "replay_collection";

    /**
     * The bundle should carry the author's uid under "uid"; without it the current user's id is
     * used.
     */
    public static ReplayCollectionFragment newInstance(Bundle bundle) {
        ReplayCollectionFragment fragment = new ReplayCollectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String uid;
    private RecyclerListViewWrapper<FocusData, FocusData> listWrapper;
    private LinearLayoutManager layoutManager;
    private ReplayCollectionAdapter adapter;
    private LinearFeedListener feedListener;
    private View loadingView;
    private ReplayCollectionDataLoader dataLoader;
    private RecyclerView recyclerView;
    private VideoAutoPlayController autoPlayController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
        }
        //判断是否注册了，没有就注册一下
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {

            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view hierarchy gets the same root with its
        // list and adapter still attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me_dynamic, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a successful delete during this fragment's life triggers this post; the UserBean is
        // built with 47.
        if (hasDeleted)
            EventBusManager.getInstance().getEventBus().post(new UserBean(47));

        // Unregisters so the bus stops delivering events to this destroyed fragment.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Passes the feed of a delete event to listWrapper.addData, and
     * ignores events that have no feed or that arrive before the list exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo info) {
        if (info != null && info.getFeed() != null) {
            BaseFocusFeed feed = info.getFeed();
            if (listWrapper != null) {
                listWrapper.addData(feed);
            }
        }
    }

    private FeedMorePopupMenu morePopupMenu;

    private void initViews(View view) {
        String theUid=uid;
        // An empty or missing uid falls back to the current user's id for loading.
        if (TextUtils.isEmpty(theUid)) {
            theUid = UserUtils.getUserId();
        }

        if (loadingView == null) {
            loadingView = view.findViewById(R.id.progress_loading);
        }
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
        }

        // Each piece is created only while its field is null, so repeated onViewCreated calls keep
        // the first list, listener, loader and adapter.
        if (listWrapper == null) {
            listWrapper = (RecyclerListViewWrapper) view.findViewById(R.id.recycler_view_wrapper);
            listWrapper.setListener(this);
            listWrapper.emptyView.setEmptyText(StringUtils.getString(R.string.have_no_content));
            listWrapper.emptyView.initEmptyStyle();
        }


        if (feedListener == null) {
            feedListener = new LinearFeedListenerImpl(FRAGMENT_TAG,
                    FRAGMENT_TAG) {

                @Override
                public void onCoverClick(BaseFocusFeed feed, View v) {
                    ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(), FRAGMENT_TAG,
                            FRAGMENT_TAG, -1, null);
                }

                @Override
                public void onOperationClick(BaseFocusFeed feed, View v) {
                    // The menu is made once and reports deletions back to this fragment.
                    if (morePopupMenu == null) {
                        morePopupMenu = new FeedMorePopupMenu();
                        morePopupMenu.setDeleteListener(ReplayCollectionFragment.this);
                    }

                    // Marks whether the feed belongs to the current user; the menu gets this flag
                    // along with the feed's relateid.
                    boolean hisFeed = feed instanceof BaseFocusFeed && feed.isHis(UserUtils.getUserId());

                    morePopupMenu.setFeed(feed.relateid, feed, hisFeed);
                    morePopupMenu.show(getActivity());
                }
            };
        }


        if (dataLoader == null) {
            dataLoader = new ReplayCollectionDataLoader(theUid);
        }

        if (adapter == null) {
            adapter = new ReplayCollectionAdapter(listWrapper, getActivity(), FRAGMENT_TAG);
            adapter.setFeedListener(feedListener);
            ReplayCollectionAdapter.LinearItemDecoration lid = adapter.new LinearItemDecoration();
            // Wires the layout manager, adapter, loader and item decoration into the wrapper
            // before the RecyclerView is taken from it.
            listWrapper.setupList(layoutManager, adapter, dataLoader, lid);
            recyclerView = listWrapper.getRecyclerView();
            autoPlayController = new VideoAutoPlayController();
            recyclerView.addOnScrollListener(autoPlayController);
            final LinearFeedStateManager stateManager = new LinearFeedStateManager();
            adapter.setStateManager(stateManager);
            // Each recycled holder is passed to both the autoplay controller and the state
            // manager.
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    autoPlayController.onViewRecycled(holder);
                    stateManager.onViewRecycled(holder);
                }
            });
            // Sets a 1 dp top padding and keeps the other three sides.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), DisplayUtils.dip2px(1),
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());


        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads automatically on each resume while the adapter holds no data, such as on first
        // show or after an empty result.
        if (adapter.getDataCount() == 0) {
            listWrapper.autoRefresh();
        }
    }

    @Override
    public void onEmptyClick(View emptyView) {
    }

    @Override
    public void onErrorClick(View errorView) {
        // Retrying from the error view reloads the list.
        if (listWrapper != null) {
            listWrapper.autoRefresh();
        }
    }

    /**
     * Set by onDeleteSuccess and read in onDestroy.
     */
    private boolean hasDeleted = false;

    @Override
    public void onDeleteStart() {
        showLoading(true);
    }

    @Override
    public void onDeleteSuccess(Object object) {
        showLoading(false);
        // The deleted object is passed to listWrapper.addData; for feed objects a DeleteFocusInfo
        // is then posted on the bus, the same event type onEventMainThread handles.
        if (listWrapper != null) {
            listWrapper.addData(object);
        }

        if (object instanceof BaseFocusFeed) {
            EventBusManager.getInstance().getEventBus().post(new DeleteFocusInfo((BaseFocusFeed) object));
        }

        hasDeleted = true;
    }

    @Override
    public void onDeleteFailed(int code, String message) {
        showLoading(false);
        // Only code 1099 with a non-empty message shows that message; every other failure shows
        // the generic delete-failure text.
        if (code == 1099 && !TextUtils.isEmpty(message)) {
            ToastUtils.showToast(getActivity(), message);
        } else {
            ToastUtils.showToastRes(getActivity(), R.string.toast_delete_failure);
        }
    }

    private void showLoading(boolean show) {
        // Returns early when isFragmentInvalid reports true, so loadingView is touched only
        // otherwise.
        if (isFragmentInvalid()) {
            return;
        }
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}
