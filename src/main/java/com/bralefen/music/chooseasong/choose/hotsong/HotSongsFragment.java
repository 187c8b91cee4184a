/*
 * Shows a paged list of hot songs for one live room, fetching pages over HTTP and switching
 * between loading, empty, error and list views. refresh (on creation and from the retry button)
 * and loadMore (from the list footer) both call requestSongs with the stored offset. Two flags,
 * refreshing and loading, block overlapping requests and are cleared when a response or failure is
 * handled. Each response saves the server's next offset, appends its songs to the adapter, and its
 * more flag decides whether the footer may load again. The parent fragment is cast to
 * FragmentListener and receives song choices and navigation requests through this fragment and its
 * adapter.
 */
package com.bralefen.music.chooseasong.choose.hotsong;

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
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 热歌列表
 *
 */

public class HotSongsFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {

    private RefreshListView listView;//下拉刷新view
    private HotSongsAdapter adapter;//adapter
    private View loadingView;//加载中view
    private ViewError errorView;//错误view
    /**
     * uid and liveId come from the "uid" and "liveid" arguments; only liveId is sent with
     * requests.
     */
    private String uid;//主播id
    private String liveId;//房间id

    /**
     * Set from each successful response and reused after a failure to restore the footer state.
     */
    private boolean hasMore;//是否有更多数据
    /**
     * Set by refresh and loadMore, and cleared together with loading once a result is handled; if
     * the fragment is already destroyed, only loading is cleared.
     */
    private boolean refreshing; // 正在刷新列表
    private boolean loading; // 正在请求数据

    /**
     * Set only when a page is requested without an offset.
     */
    public long lastUpdateTime;//更新数据时间戳
    public static final String TAG = "HotSongsFragment";
    private FragmentListener listener = null;//切换fragment监听事件
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Stays empty until a response carries a non-empty offset, then keeps the last non-empty one.
     * refresh also sends it, so after the first page has loaded, refresh requests the following
     * page.
     */
    private String offset = "";//分页标志
    private ViewEmpty emptyView = null;
    private TopBarView topBar;

    /**
     * Read from the "fragmentBackIndex" argument; Bundle.getInt yields 0 when the key is absent.
     */
    private int fragmentBackIndex = 0;

    public int getFragmentBackIndex() {
        return fragmentBackIndex;
    }

    public static HotSongsFragment newInstance(Bundle args) {
        HotSongsFragment fragment = new HotSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because registering the same subscriber twice makes EventBus throw.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.hotsongsfragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            liveId = bundle.getString("liveid");
            fragmentBackIndex = bundle.getInt("fragmentBackIndex");

            LivingLog.e("diange", "uid==" + uid + "     liveid===" + liveId + "    fragmentBackIndex===" + fragmentBackIndex);
            LivingLog.debug("diange", "uid==" + uid + "     liveid===" + liveId + "    fragmentBackIndex===" + fragmentBackIndex);
        }

        // The parent fragment must implement FragmentListener, or this cast fails.
        listener = (FragmentListener) getParentFragment();
        topBar = (TopBarView) view.findViewById(R.id.choosesongdialogfragment_topbar);
        listView = (RefreshListView) view.findViewById(R.id.choosesongdialogfragment_listview);
        adapter = new HotSongsAdapter(this);
        adapter.setListener(listener);
        // Pull-down refresh is off; only the footer triggers loading, through onRefresh.
        listView.setHeaderRefreshEnable(false);
        errorView = (ViewError) view.findViewById(R.id.error_view);
        emptyView = (ViewEmpty) view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.loading_view);
        View refreshBtn = view.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        listView.setAdapter(adapter);
        topBar.titleView.setText(StringUtils.getString(R.string.music_hot_song));
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }

            @Override
            public void onHeaderRefresh() {
            }
        });
        topBar.backButton.setOnClickListener(new View.OnClickListener() {//返回按键
            @Override
            public void onClick(View v) {
                // Does nothing when there is no parent listener.
                if (null != listener)
                    listener.onIndexChanged(9);
            }
        });
        // Starts the first load as soon as the views are ready.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * 刷新消息
     *
     * @param messageBean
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
        if (!hidden) {
            // Refreshes user data each time the fragment becomes visible again, as onResume does.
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
        int i = v.getId();
        // The title asks the parent to refresh, and refresh_btn (shown with the error view)
        // reloads the list.
        if (i == R.id.choosesong_textview_title) {
            // 标题栏
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (i == R.id.refresh_btn) {
            // 加载失败后的刷新按钮
            refresh();
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Unlike refresh, this leaves the list on screen and shows no loading view.
        if (refreshing) {
            return;
        }
        refreshing = true;
        String offset = this.offset;
        requestSongs(offset);
    }

    /**
     * 初始化加载
     */
    private void refresh() {
        if (refreshing) {
            return;
        }
        // The loading view replaces all other views until the response chooses list, empty or
        // error.
        showLoading();
        refreshing = true;
        String offset = this.offset;//可能为""
        requestSongs(offset);
    }

    /*
     * @param pageOffset 为“”则是刷新；不为“”表示加载更多
     */
    private void requestSongs(final String pageOffset) {
        // A second guard, against a request already in flight; it is cleared only in the response
        // and failure handlers.
        if (loading) {
            return;
        }
        loading = true;

        ModelRequestListener hotSongsListener = new ModelRequestListener<SungBean>() {

            @Override
            public void onResponse(SungBean response) {
                handleSongsResponse(response);
            }

            private void handleSongsResponse(SungBean response) {
                // Returns before touching any view, because the views may already be gone.
                if (isDestoryed()) {
                    loading = false;
                    return;
                }
                if (response == null) {
                    // A null response is handled as a failure with errno -1, so the error or list
                    // state is still restored.
                    handleSongsFailure(null, -1, null, null);
                    return;
                }
                // An empty offset keeps the previous one, so the next loadMore asks for the same
                // page again.
                if (!TextUtils.isEmpty(response.offset)) {
                    offset = response.offset;//专为分页请求准备
                }

                // Both branches append rather than replace. For example, a first response with 20
                // songs, more=true and offset "a" shows 20 rows with the footer enabled, and the
                // next loadMore sends offset "a".
                if (TextUtils.isEmpty(pageOffset)) {//刷新 第一次请求
                    lastUpdateTime = System.currentTimeMillis();
                    hasMore = response.more;

                    //首页请求到数据
                    if (response.songs.size() > 0) {
                        adapter.addSongs(response.songs);
                    }
                } else {//加载更多
                    LivingLog.debug("choosesongfragment", "加载更多-----返回");
                    hasMore = response.more;
                    //加载更多
                    if (response.songs.size() > 0) {
                        adapter.addSongs(response.songs);
                    }
                }

                // Chooses the empty or list view from the adapter's total count, not from this
                // page alone.
                if (adapter.getCount() == 0) {
                    showEmpty();
                } else {
                    showList();
                }
                listView.setFooterRefreshFinish();
                loading = false;
                refreshing = false;
                // more=true lets the footer load again; otherwise the footer shows its no-more
                // state.
                if (hasMore) {
                    listView.setFooterRefreshEnable(true);
                    listView.setFooterRefreshNoMore(false);
                } else {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SungBean response) {
                handleSongsFailure(error, errno, msg, response);
            }

            @Override
            public void onAsyncResponse(SungBean response) {
            }

            private void handleSongsFailure(HttpError error, int errno, String msg, SungBean response) {
                if (isDestoryed()) {
                    loading = false;
                    return;
                }
                LivingLog.debug("choosesongfragment", "加载失败");


                // With nothing loaded, the error view and its retry button are shown. Otherwise
                // the rows stay visible and the footer returns to the last known hasMore state.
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
                loading = false;
                refreshing = false;
            }
        };

        ModelRequest request = new ModelRequest<>(HttpConstant.MUSIC.HOT_SONGS, hotSongsListener);
        // Sends a fixed "name" of "common" and the room id; "offset" is added only for later
        // pages.
        request.addParam("name", "common");
        request.addParam("liveid", liveId);
        if (!TextUtils.isEmpty(pageOffset)) {
            request.addParam("offset", pageOffset);
        }
        HttpClient.send(request);
    }

    /**
     * Each of these four methods makes exactly one of the list, empty, error and loading views
     * visible.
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


    @Override
    public void handleMessage(Message msg) {
    }

}
