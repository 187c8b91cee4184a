/*
 * Shows a paged list of songs for one category. Its arguments supply the title, category id, live
 * id and back index, and building the views starts the first request. requestSongs sends the
 * category and live id plus an offset cursor through HttpClient. Its listener appends songs to
 * CatetorySongAdapter, stores the next offset and the more flag, then picks one of four panels
 * (list, empty, error, loading) and sets the list footer. A footer pull goes to loadMore and the
 * error panel's retry button goes to loadFirstPage, while the refreshing and requesting flags keep
 * these calls from overlapping.
 */
package com.bralefen.music.chooseasong.catagory.songs;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CatetorySongsFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    public static final String TAG = "CatetorySongsFragment";
    /**
     * Read from the "fragmentBackIndex" argument; stays 0 when there are no arguments or the key
     * is absent.
     */
    private int fragmentBackIndex = 0;
    private String uid, liveId, categoryId;
    /**
     * Copied from the parent listener's isLoading() in initViews and passed to the adapter
     * constructor; stays false when there is no parent listener.
     */
    private boolean hotMode = false;

    private TopBarView topBar;
    private RefreshListView listView;

    private CatetorySongAdapter adapter;

    private WeakHandler handler = new WeakHandler(this);

    /**
     * Paging cursor sent as the "offset" parameter; null until a response carries a non-empty
     * offset, and a response with an empty offset leaves the previous value in place.
     */
    private String offset;
    /**
     * Last "more" flag from the server; decides whether the footer is enabled or shows the no-more
     * state.
     */
    private boolean hasMore;
    /**
     * Set while an HTTP request is in flight so requestSongs will not send a second one; the
     * listener clears it in each of its paths.
     */
    private boolean requesting;

    private FragmentListener listener = null;

    private ViewEmpty emptyView = null;

    private View loadingView;
    private View errorView;
    /**
     * Set by loadMore and loadFirstPage and cleared once a response or failure is handled, so
     * repeated footer pulls or retry taps are ignored in the meantime.
     */
    private boolean refreshing;

    public static CatetorySongsFragment newInstance(Bundle arguments) {
        CatetorySongsFragment fragment = new CatetorySongsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public int getFragmentBackIndex() {
        return fragmentBackIndex;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.catetorysongsfragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        if (view == null) {
            return;
        }
        // Replaces any listener given through setListener with the parent fragment, so the parent
        // must implement FragmentListener or be null.
        listener = (FragmentListener) getParentFragment();
        if (listener != null) {
            hotMode = listener.isLoading();
        }
        topBar = (TopBarView) view.findViewById(R.id.singersongsfragment_topbar);
        listView = (RefreshListView) view.findViewById(R.id.singersongsfragment_listview);
        // Pull-down refresh is off, so the only way to page through songs is the footer pull.
        listView.setHeaderRefreshEnable(false);
        errorView = view.findViewById(R.id.error_view);
        emptyView = (ViewEmpty) view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.loading_view);
        view.findViewById(R.id.refresh_btn).setOnClickListener(this);
        Bundle arguments = getArguments();
        // Without arguments, uid, liveId and categoryId stay null and the title keeps whatever
        // text the layout gives it.
        if (arguments != null) {
            String title = arguments.getString("name");
            fragmentBackIndex = arguments.getInt("fragmentBackIndex");
            uid = arguments.getString("uid");
            liveId = arguments.getString("liveid");
            categoryId = arguments.getString("id");
            if (!TextUtils.isEmpty(title)) {
                topBar.titleText.setText(title);
            } else {
                topBar.titleText.setText(StringUtils.getString(
                        R.string.music_song_list, new Object[0]));
            }
        }
        // The adapter is built after hotMode is known because the mode is fixed at construction.
        adapter = new CatetorySongAdapter(this, hotMode);
        adapter.setFragmentListener(listener);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }

            @Override
            public void onHeaderRefresh() {
            }
        });
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndexChanged(8);
                }
            }
        });
        // Runs only once the views, adapter and listeners exist, because the response handler
        // touches the adapter, the list and the state panels.
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Does nothing beyond the destroyed check; having a subscriber method is what lets the
     * register call in onCreate succeed, since EventBus refuses classes without one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean messageBean) {
        if (isDestoryed()) {
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes user data each time the fragment becomes visible again, as onResume does.
        if (!hidden) {
            UserHttpManager.refreshUserData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        UserHttpManager.refreshUserData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The retry button sits in the error panel, so this path runs after a failed first
            // load.
            case R.id.refresh_btn:
                loadFirstPage();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Entry point for the footer pull; it sends the stored offset without showing the loading
     * panel, so the current list stays on screen.
     */
    private void loadMore() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        requestSongs(offset);
    }

    /**
     * Shows the loading panel before requesting; used for the initial load and for retry from the
     * error panel.
     */
    private void loadFirstPage() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showLoading();
        requestSongs(offset);
    }

    /**
     * For example, the first call has a null offset, so no "offset" parameter is sent. If the
     * reply has offset "20" and more set to true, the songs are appended, the footer is enabled,
     * and the next footer pull sends offset "20".
     */
    private void requestSongs(final String off) {
        if (requesting) {
            return;
        }
        requesting = true;
        ModelRequestListener<SungBean> l = new ModelRequestListener<SungBean>() {
            @Override
            public void onAsyncResponse(SungBean sungBean) {
            }

            @Override
            public void onFailure(HttpError error, int status, String message, SungBean object) {
                // A callback that arrives after destruction must not touch the views, so it only
                // clears the in-flight flag.
                if (isDestoryed()) {
                    requesting = false;
                    return;
                }
                LivingLog.log("choosesongfragment", "加载失败");
                // When nothing is shown yet, the error panel takes over and the footer is locked
                // in the no-more state; otherwise the loaded songs stay visible and the footer
                // follows the last known more flag.
                if (adapter.getCount() == 0) {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                    showError();
                } else {
                    showList();
                    listView.setFooterRefreshFinish();
                    if (hasMore) {
                        listView.setFooterRefreshEnable(true);
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                    }
                }
                requesting = false;
                refreshing = false;
            }

            @Override
            public void onResponse(SungBean response) {
                if (isDestoryed()) {
                    requesting = false;
                    return;
                }
                // A null body is handled as a failure with status -1, reusing the failure path's
                // panel and footer handling.
                if (response == null) {
                    onFailure(null, -1, null, null);
                    return;
                }
                if (!TextUtils.isEmpty(response.offset)) {
                    offset = response.offset;
                }
                // The first page (no offset) and later pages are both appended to the adapter and
                // both update hasMore; only later pages are logged.
                if (TextUtils.isEmpty(off)) {
                    hasMore = response.more;
                    if (response.songs.size() > 0) {
                        adapter.addSongs(response.songs);
                    }
                } else {
                    LivingLog.log("choosesongfragment", "加载更多-----返回");
                    hasMore = response.more;
                    if (response.songs.size() > 0) {
                        adapter.addSongs(response.songs);
                    }
                }
                // The empty panel appears only when no request has appended any songs.
                if (adapter.getCount() == 0) {
                    showEmpty();
                } else {
                    showList();
                }
                listView.setFooterRefreshFinish();
                requesting = false;
                refreshing = false;
                // When hasMore is true the footer pull is enabled for the next page; when it is
                // false the footer is disabled and shows the no-more state.
                if (hasMore) {
                    listView.setFooterRefreshEnable(true);
                    listView.setFooterRefreshNoMore(false);
                } else {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                }
            }
        };
        ModelRequest<SungBean> request = new ModelRequest(HttpConstant.MUSIC.CATEGORY_SONGS, l);
        // The category id is sent under the "name" key.
        request.addParam("name", categoryId);
        request.addParam("liveid", liveId);
        if (!TextUtils.isEmpty(off)) {
            request.addParam("offset", off);
        }
        HttpClient.addRequest(request);
    }

    /**
     * Each show method makes exactly one of the four panels visible and hides the other three.
     */
    private void showList() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

}
