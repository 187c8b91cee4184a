/*
 * Runs the main page of the song-picking dialog: a paged song list fetched with a SONG_LIST
 * request for the live id, under a MainHeadView header. Each successful page is held back until
 * the compere setting is fetched, and only then are switchAllow, the header and the list updated.
 * Exactly one of four views (loading, error, empty, list) is shown at a time. The refreshing and
 * requesting flags drop overlapping loads, and offset carries the server's paging cursor from one
 * response to the next request. Navigation methods cast the parent fragments to
 * KMusicDialogFragment, FragmentListener or LiveFragment and delegate to them.
 */
package com.bralefen.kmusic.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.kmusic.KMusicDialogFragment;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.MainKMusicAdapter;
import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KCompereSettingCallBack;
import com.bralefen.kmusic.view.MainHeadView;
import com.bralefen.live.LiveFragment;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 点歌面板的主碎片
 */
public class KMusicMainFragment extends BaseFragment implements View.OnClickListener,
        WeakHandler.IHandler {
    public final static String TAG = "KMusicMainFragment";

    /**
     * Argument keys read by readArguments; newInstance stores the caller's bundle under them.
     */
    public static final String KEY_LIVE_ID = "bundle_liveid";
    public static final String KEY_COMPERE_ID = "bundle_comereid";
    public static final String KEY_LISTENER_COUNT = "bundle_listenercount";

    private String liveId = null;
    private String compereId = null;
    private MainKMusicAdapter songAdapter;
    private RefreshListView listView;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView = null;
    /**
     * True from the moment a request is sent until a response or error handler clears it; while
     * set, requestSongs returns at once, so footer refreshes cannot overlap.
     */
    private boolean requesting;
    private boolean hasMore;
    /**
     * Paging cursor from the last non-empty offset returned by the server; null before the first
     * response, which makes the first request omit the offset parameter.
     */
    private String offset;
    private View extraView;
    private LinearLayout titleLayout;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Set by loadIfNeeded and cleared when a load finishes; the error and empty views reset it
     * before reloading, so a stuck flag cannot block a reload.
     */
    private boolean refreshing;
    /**
     * Starts at 1 and keeps its previous value when the compere setting arrives without a setting
     * object.
     */
    private int switchAllow = 1;
    private MainHeadView mainHeadView;
    private boolean pendingFlag = false;
    private int listenerCount = 0;
    private boolean visibleFlag = true;
    private TopBarView topBarView;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, arguments are read again and a reload starts.
        // offset is not cleared, so the request continues from the last cursor the server
        // returned.
        if (!hidden) {
            readArguments();
            reloadData();
        }
    }

    /**
     * getArguments() must be non-null. A missing listener count reads as 0 and missing ids read as
     * null, following Bundle's defaults.
     */
    private void readArguments() {
        Bundle args = getArguments();
        this.listenerCount = args.getInt(KMusicMainFragment.KEY_LISTENER_COUNT);
        this.liveId = args.getString(KMusicMainFragment.KEY_LIVE_ID);
        this.compereId = args.getString(KMusicMainFragment.KEY_COMPERE_ID);
    }

    public static KMusicMainFragment newInstance(Bundle args) {
        KMusicMainFragment f = new KMusicMainFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_dialogfragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews hands listenerCount, liveId and compereId to the header
        // view, and reloadData needs the views that initViews looks up.
        readArguments();
        initViews(view);
        reloadData();
    }


    private void initViews(final View view) {



        if (view == null) {
            return;
        }

        topBarView = (TopBarView)view.findViewById(R.id.main_fragment_topbar);
        listView = (RefreshListView) view.findViewById(R.id.main_dialogfragment_listview);
        songAdapter = new MainKMusicAdapter(this);

        // The parent fragment must implement FragmentListener, or this cast throws a
        // ClassCastException.
        FragmentListener parentFragment = (FragmentListener) getParentFragment();
        songAdapter.setListener(parentFragment);

        mainHeadView = new MainHeadView(getActivity());
        mainHeadView.setData(this, listenerCount, liveId, compereId);
        listView.addHeaderView(mainHeadView);
        // Only pulling at the footer loads data; it requests the next page with the current offset
        // field.
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(true);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onFooterRefresh() {
                requestSongs(offset);
            }

            @Override
            public void onHeaderRefresh() {

            }
        });

        errorView = view.findViewById(R.id.error_view);
        emptyView = (ViewEmpty)view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.loading_view);
        listView.setAdapter(songAdapter);


        //触摸可关闭弹窗
        topBarView.titleView.setText(StringUtils.getString(R.string.music_k_music,new Object[0]));
        topBarView.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The parent fragment must be a KMusicDialogFragment, or this cast throws.
                KMusicDialogFragment parentFragment = (KMusicDialogFragment)getParentFragment();
                parentFragment.dismiss();
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the flag first lets reloadData start a load even if an earlier one left
                // it set. A request that is still in flight still blocks through the requesting
                // flag.
                refreshing = false;
                reloadData();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                refreshing = false;
                reloadData();
            }
        });
        titleLayout = (LinearLayout) view.findViewById(R.id.main_textview_title);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });


        // The list is shown briefly here, but reloadData in onViewCreated switches straight to the
        // loading view.
        showListView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isRegistered check keeps the fragment from registering twice; onDestroyView
        // unregisters it the same guarded way.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Each of the four show methods hides the other three views, so only one state is ever
     * visible.
     */
    private void showListView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMessage(Message msg) {

    }


    public void switchToLiveTab() {
        // The grandparent fragment must be a LiveFragment. After switching it to the live tab, the
        // parent is told that item 1 was removed.
        LiveFragment parent = (LiveFragment) getParentFragment().getParentFragment();
        parent.switchToLiveTab();
        FragmentListener fragmentListener = (FragmentListener) getParentFragment();
        fragmentListener.onItemRemoved(1);
    }

    public void switchToChooseTab() {
        KMusicDialogFragment parent = (KMusicDialogFragment) getParentFragment();
        // Asks the dialog to show page 0 with no extra arguments.
        parent.showFragment(0, null, true);
    }

    public void closeDialog() {
        KMusicDialogFragment parent = (KMusicDialogFragment) getParentFragment();
        parent.dismiss();
    }

    public void openLocalSongs() {
        FragmentListener fragmentListener = (FragmentListener) getParentFragment();
        // Asks the parent to load page 10; openSongList below does the same with page 11.
        fragmentListener.onPageLoaded(10);
    }

    public void openSongList() {
        FragmentListener fragmentListener = (FragmentListener) getParentFragment();
        fragmentListener.onPageLoaded(11);
    }

    private void reloadData() {
        // The loading view is shown even when loadIfNeeded returns early because a load is already
        // running.
        showLoadingView();
        loadIfNeeded();
    }

    private void loadIfNeeded() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        requestSongs(offset);
    }

    /**
     * This offset parameter shadows the field. The footer listener and loadIfNeeded both pass the
     * field's current value.
     */
    private void requestSongs(final String offset) {
        if (requesting) {
            return;
        }
        requesting = true;
        ModelRequestListener listener = new ModelRequestListener<SungBean>() {

            @Override
            public void onAsyncResponse(SungBean data) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, final SungBean data) {

                handleError(error, errno, message, data);
            }

            @Override
            public void onResponse(final SungBean data) {

                loadSongs(data);
            }

            private void loadSongs(final SungBean data) {
                // A successful song page is applied only after getCompereSetting answers. If the
                // setting request fails, the page is dropped and the onFailure path below runs
                // instead.
                KMusicManager.getInstance().getCompereSetting(liveId, compereId, new KCompereSettingCallBack() {
                    @Override
                    public void onSuccess(final KSetting ksetting) {
                        // Posting to the list view makes the state changes below run on the view's
                        // UI thread.
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (ksetting != null && ksetting.setting != null) {
                                    switchAllow = ksetting.setting.switch_allow;
                                }
                                // The head view is updated even if the fragment is invalid, before
                                // the isFragmentInvalid check below.
                                mainHeadView.setAudienceState(switchAllow);
                                if (isFragmentInvalid()) {
                                    requesting = false;
                                    return;
                                }
                                if (data == null) {
                                    // Sends a null payload through this callback's own onFailure,
                                    // so it gets the same error display as a failed setting
                                    // request.
                                    onFailure(-1);
                                    return;
                                }

                                SungBean sungBean = data;
                                // The field advances only when the server sends a cursor. For
                                // example, a reply with offset "20" makes the next footer refresh
                                // send offset=20, while an empty one leaves the previous cursor in
                                // place.
                                if (!TextUtils.isEmpty(sungBean.offset)) {
                                    KMusicMainFragment.this.offset = sungBean.offset;
                                }
                                // This `offset` is the requested value (the method parameter), not
                                // the field updated above. A first-page response is added only
                                // while the list is still empty; later pages are always appended.
                                if (TextUtils.isEmpty(offset)) {
                                    hasMore = sungBean.more;
                                    if (sungBean.songs.size() > 0 && songAdapter.getCount() == 0) {
                                        songAdapter.addSongs(sungBean.songs);
                                    }

                                } else {
                                    LivingLog.log("choosesongfragment", "加载更多-----返回");
                                    hasMore = sungBean.more;

                                    if (sungBean.songs.size() > 0) {
                                        songAdapter.addSongs(sungBean.songs);
                                    }
                                }
                                // The empty view appears only when the adapter has no rows at all,
                                // so a later empty page leaves the existing list visible.
                                if (songAdapter.getCount() == 0) {
                                    showEmptyView();
                                } else {
                                    showListView();

                                }

                                listView.setFooterRefreshFinish();
                                requesting = false;
                                refreshing = false;
                                // The server's more flag decides whether the footer keeps loading
                                // or shows its no-more state.
                                if (hasMore) {
                                    listView.setFooterRefreshEnable(true);
                                    listView.setFooterRefreshNoMore(false);
                                } else {
                                    listView.setFooterRefreshEnable(false);
                                    listView.setFooterRefreshNoMore(true);
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(int i) {

                        // Same handling as handleError: with no rows the error view is shown,
                        // otherwise the list stays and the footer follows hasMore. Both flags are
                        // cleared at the end.
                        if (isFragmentInvalid()) {
                            requesting = false;
                            return;
                        }
                        LivingLog.log("choosesongfragment", "加载失败");
                        if (songAdapter.getCount() == 0) {
                            listView.setFooterRefreshEnable(false);
                            listView.setFooterRefreshNoMore(true);
                            showErrorView();
                        } else {
                            showListView();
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
                });
            }

            private void handleError(HttpError error,int errno, String message,
                                     SungBean data) {
                // On an invalid fragment only requesting is cleared, so refreshing stays set until
                // the error or empty view resets it.
                if (isFragmentInvalid()) {
                    requesting = false;
                    return;
                }
                LivingLog.log("choosesongfragment", "加载失败");
                if (songAdapter.getCount() == 0) {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                    showErrorView();
                } else {
                    showListView();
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
        };

        // Every request sends name=common and the live id; the offset parameter is added only when
        // it is non-empty, so the first page goes without it.
        ModelRequest request = new ModelRequest<>(HttpConstant.MUSIC.SONG_LIST, listener);
        request.addParam("name", "common");
        request.addParam("liveid", liveId);
        if (!TextUtils.isEmpty(offset)) {
            request.addParam("offset", offset);
        }
        HttpClient.send(request);
    }


    /**
     * Delivered on the main thread, but the body ignores the ChargeResult event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult result) {
    }
}
