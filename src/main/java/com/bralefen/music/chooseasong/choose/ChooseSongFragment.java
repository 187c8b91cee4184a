/*
 * Shows a paged song list the user picks from, fed by a sung-songs endpoint and falling back to a
 * common-songs endpoint when the first has nothing. Setup happens in initViews, which reads the
 * arguments, wires the adapter, header and buttons, then calls reload. Each request walks the same
 * path: a load method checks the request-pending flag, its request method checks the loading flag,
 * and the response or failure callback appends songs, stores the next offset, switches the visible
 * state view and resets both flags. Both endpoints share the offset, hasMore and mode fields, so a
 * mode switch must clear the offset before the next request.
 */
package com.bralefen.music.chooseasong.choose;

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
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KCompereSettingCallBack;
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
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主播点歌列表
 */
public class ChooseSongFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler{
    public static final String TAG = ChooseSongFragment.class.getSimpleName();
    private String uid;
    private String liveId;
    /**
     * Taken from the parent fragment in initViews and shared with the adapter and header view, so
     * a click in any of them reaches the same host.
     */
    private FragmentListener listener = null;

    private RefreshListView listView;
    private ChooseSongAdapter adapter;
    private TopBarView topBar;
    private ViewEmpty emptyView = null;

    private ChooseHeadView headView;

    public static ChooseSongFragment newInstance(Bundle bundle) {
        ChooseSongFragment fragment = new ChooseSongFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public boolean isCommonMode() {
        return isCommonMode;
    }

    /**
     * False while the sung-songs endpoint drives paging and true once the common-songs endpoint
     * does; the request methods set it and loadNextPage reads it.
     */
    private boolean isCommonMode = false;


    private View loadingView;
    private ViewError errorView;
    /**
     * Set by requestSongList or requestCommonSongs and cleared in their callbacks, so only one
     * list request is in flight at a time.
     */
    private boolean isLoading;
    private WeakHandler handler = new WeakHandler(this);
    private boolean hasMore;
    /**
     * Paging cursor sent with the next request; empty means the first page, and it is only
     * replaced when a response carries a non-empty offset.
     */
    private String offset = "";

    /**
     * Read from the "fragmentBackIndex" argument and exposed for the host; nothing else here reads
     * it.
     */
    private int fragmentBackIndex = 0;
    public int getFragmentBackIndex() {
        return fragmentBackIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking isRegistered first avoids the exception EventBus throws on a second register of
        // the same subscriber.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.choosesongfragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private boolean refreshOnStart = true;
    private LinearLayout titleLayout;
    private void initViews(View view){
        if(view == null){
            return ;
        }
        // Expects the keys "uid", "liveid" and "fragmentBackIndex"; if the bundle is absent uid
        // and liveId stay null and are sent that way in the requests.
        Bundle arguments = getArguments();
        if(arguments!=null){
            uid =arguments.getString("uid");
            liveId = arguments.getString("liveid");
            fragmentBackIndex = arguments.getInt("fragmentBackIndex");
            LivingLog.e("diange","uid=="+uid+"     liveid==="+liveId + "    fragmentBackIndex===" + fragmentBackIndex);
            LivingLog.d("diange","uid=="+uid+"     liveid==="+liveId + "    fragmentBackIndex===" + fragmentBackIndex);
        }

        // Casts the parent fragment, so the host must implement FragmentListener; a fragment with
        // no parent leaves listener null and the null checks below skip the callbacks.
        listener = (FragmentListener) getParentFragment();

        topBar = (TopBarView) view.findViewById(R.id.choosesongdialogfragment_topbar);
        listView = (RefreshListView) view.findViewById(R.id.choosesongdialogfragment_listview);
        adapter = new ChooseSongAdapter(this);
        adapter.setListener(listener);
        // Pull-to-refresh from the top is off; only the footer loads more, through
        // onFooterRefresh.
        listView.setHeaderRefreshEnable(false);
        titleLayout = (LinearLayout)view.findViewById(R.id.choosesong_textview_title);
        titleLayout.setOnClickListener(this);

        errorView = (ViewError) view.findViewById(R.id.error_view);
        emptyView = (ViewEmpty)view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.loading_view);
        view.findViewById(R.id.refresh_btn).setOnClickListener(this);


        headView = new ChooseHeadView(getActivity());
        headView.setListener(listener);
        // The header view has to be added before setAdapter so it becomes part of the list.
        listView.addHeaderView(headView.getRootView());

        listView.setAdapter(adapter);

        topBar.titleText.setText(StringUtils.getString(R.string.kmusic_music_audi_select, new Object[0]));
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

            @Override
            public void onHeaderRefresh() {

            }

            @Override
            public void onFooterRefresh() {
                loadNextPage();
            }

        });
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // Back asks the host to show its fragment at index 0 instead of popping this
                    // one.
                    listener.switchFragment(0);
                }
            }
        });
        // The first load runs once the views exist, because the callbacks touch the adapter, list
        // and state views.
        reload();
    }


    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate so the bus drops its reference to this fragment.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean message) {
        // Returns early once the fragment is no longer valid; a valid fragment does nothing
        // further with the message either.
        if (isFragmentInvalid()) {
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        // Refreshes user data on every resume, and onHiddenChanged repeats it when the fragment is
        // shown again while staying resumed.
        UserHttpManager.refreshUserData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choosesong_textview_title) {
            if (listener != null) {
                listener.onTitleClick();
            }
        } else if (id == R.id.refresh_btn) {
            reload();
        }
    }

    /**
     * Invoked by footer refresh; continues whichever endpoint is active, using the offset already
     * stored.
     */
    private void loadNextPage(){
        if(isCommonMode){
            loadCommonSongs();
        }else{
            loadSongList();
        }
    }

    /**
     * Starts with the loading view and sends the setting query and the first list request
     * together, without waiting for either.
     */
    private void reload(){
        showLoading();
        KMusicManager.getInstance().getCompereSetting(liveId, uid, new KCompereSettingCallBack() {
            @Override
            public void onSuccess(KSetting kSetting) {
                // The callback may arrive off the main thread, so the toast and the fragment
                // switch are posted to the list view's thread.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Defaults to allowed, so a missing setting or setting object keeps the
                        // list open; only an explicit value other than 1 closes it.
                        int switchAllow = 1;
                        if (kSetting != null && kSetting.setting != null) {
                            switchAllow = kSetting.setting.switch_allow;
                        }
                        //正常值等于1
                        if (switchAllow != 1) {
                            ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.music_sing_switch_close, new Object[0]));
                            if(listener!=null){
                                listener.switchFragment(0);
                            }
                        }
                    }
                });
            }

            // A failed setting query leaves the list as it is.
            @Override
            public void onFailure(int code) {
            }
        });
        if(isCommonMode){
            loadCommonSongs();
        }else{
            loadSongList();
        }
    }

    /**
     * Set by the load methods before the request methods check isLoading; both flags must be
     * cleared on every response and failure path, or paging stops for good.
     */
    private boolean isRequestPending;
    /**
     * Time of the last first-page response in either mode; public and written here only, never
     * read in this fragment.
     */
    public long lastLoadTime;
    private void loadSongList() {
        if (isRequestPending) {
            return;
        }
        isRequestPending = true;
        requestSongList(offset);
    }

    private void requestSongList(final String offset) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        isCommonMode = false;
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SUNG_SONGS, new ModelRequestListener<SungBean>() {

            @Override
            public void onAsyncResponse(SungBean response) {

            }

            @Override
            public void onResponse(SungBean response) {
                if (!isFragmentInvalid()) {
                    if (response == null) {
                        //返回非法数据统一处理为获取失败
                        onFailure(null, -1, null, response);
                        return;
                    }
                    // Both endpoints write into the shared field. Example: if page one returns
                    // offset "20" and page two returns no offset, page three is requested with
                    // "20" again.
                    if(!TextUtils.isEmpty(response.offset)){
                        ChooseSongFragment.this.offset = response.offset;
                    }
                    // This offset is the request parameter, not the field, so an empty value marks
                    // a first-page response; only that branch updates lastLoadTime.
                    if (TextUtils.isEmpty(offset)) {
                        lastLoadTime = System.currentTimeMillis();
                        hasMore = response.more;
                        // Reads response.songs without a null check, so the response must carry a
                        // list even when it is empty.
                        if(response.songs.size()>0){
                            adapter.addSongs(response.songs);
                        }
                    } else {
                        LivingLog.d("choosesongfragment","加载更多-----返回");
                        hasMore = response.more;
                        if(response.songs.size()>0){
                            adapter.addSongs(response.songs);
                        }
                    }

                    // Example: the first sung page returns no songs and more=false. The header
                    // turns to anchor mode, the offset is cleared, the footer is disabled, both
                    // flags are reset so the guards pass, and loadCommonSongs requests common page
                    // one.
                    if(adapter.getCount() == 0){
                        if(!isCommonMode){
                            headView.setAnchorMode(true);
                            isCommonMode = true;

                            // Clearing the offset keeps the common request from starting at the
                            // sung endpoint's cursor.
                            ChooseSongFragment.this.offset = "";
                            // Both flags have to be false here, or the guards in loadCommonSongs
                            // and requestCommonSongs would drop the fallback request.
                            isLoading = false;
                            isRequestPending = false;

                            if(hasMore){
                                listView.setFooterRefreshEnable(true);
                                listView.setFooterRefreshNoMore(false);
                            }else{
                                listView.setFooterRefreshEnable(false);
                                listView.setFooterRefreshNoMore(true);
                            }

                                    //切换到公共
                                    loadCommonSongs();

                            // The return skips the footer and flag handling below, because the
                            // common request now owns them.
                            return;
                        }else{
                            showList();
                        }

                    }else{
                        headView.setAnchorMode(false);
                        showList();
                    }


                    if (adapter.getCount() != 0) {
                        //显示结果
                        showList();
                    }
                    // Stops the footer spinner before enabling or disabling further paging from
                    // hasMore.
                    listView.setFooterRefreshFinish();
                    isLoading = false;
                    isRequestPending = false;
                    if (hasMore) {
                        listView.setFooterRefreshEnable(true);
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                    }
                } else {
                    // The fragment is gone, so only the flags are reset and the views are left
                    // alone.
                    isLoading = false;
                    isRequestPending = false;
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, SungBean response) {
                if (!isFragmentInvalid()) {
                    LivingLog.d("choosesongfragment","加载失败");
                    // With nothing listed the error view with its refresh button is shown and
                    // paging is disabled; with songs already listed they stay, and paging follows
                    // the last known hasMore.
                    if(adapter.getCount() == 0){
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                        showError();
                    }else{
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
                }
                // Runs outside the validity check so a later reload is never blocked by stale
                // flags.
                isLoading = false;
                isRequestPending = false;
            }
        });
        // The sung endpoint is keyed by uid, while the common endpoint uses liveid.
        request.addParam("uid", uid);

        // Omitting the parameter when empty is what makes the server return the first page.
        if (!TextUtils.isEmpty(offset)) {
            request.addParam("offset", offset);
        }
        HttpClient.send(request);
    }


    /********************公共歌曲列表**********************/

    private void loadCommonSongs() {
        if (isRequestPending) {
            return;
        }
        isRequestPending = true;
        requestCommonSongs(offset);
    }

    /**
     * Same flow as requestSongList, except that an empty result ends on the empty view instead of
     * falling back.
     */
    private void requestCommonSongs(final String offset) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Set before sending, so footer refreshes keep calling loadCommonSongs even when this
        // request fails.
        isCommonMode = true;
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.COMMON_SONGS, new ModelRequestListener<SungBean>() {

            @Override
            public void onAsyncResponse(SungBean response) {

            }

            @Override
            public void onResponse(SungBean response) {
                if (!isFragmentInvalid()) {
                    if (response == null) {
                        //返回非法数据统一处理为获取失败
                        onFailure(null, -1, null, response);
                        return;
                    }
                    if(!TextUtils.isEmpty(response.offset)){
                        ChooseSongFragment.this.offset = response.offset;
                    }
                    // As in the sung callback, the empty request offset marks a first page and
                    // only sets lastLoadTime.
                    if (TextUtils.isEmpty(offset)) {
                        lastLoadTime = System.currentTimeMillis();
                        hasMore = response.more;
                        if(response.songs.size()>0){
                            adapter.addSongs(response.songs);
                        }
                    } else {
                        LivingLog.d("choosesongfragment","加载更多-----返回");
                        hasMore = response.more;
                        if(response.songs.size()>0){
                            adapter.addSongs(response.songs);
                        }
                    }
                    // Only this endpoint shows the empty view, so it is the end point for a live
                    // room with no songs on either list.
                    if (adapter.getCount() == 0) {
                        //设置到空页面
                        showEmpty();
                    } else {
                        //显示结果
                        showList();
                    }
                    listView.setFooterRefreshFinish();
                    isLoading = false;
                    isRequestPending = false;
                    if (hasMore) {
                        listView.setFooterRefreshEnable(true);
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                    }
                } else {
                    isLoading = false;
                    isRequestPending = false;
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, SungBean response) {
                if (!isFragmentInvalid()) {
                    LivingLog.d("choosesongfragment","加载失败");
                    if(adapter.getCount() == 0){
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                        showError();
                    }else{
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
                }
                isLoading = false;
                isRequestPending = false;
            }
        });
        // The list name "common" and liveId pick the list; the stored offset pages through it.
        request.addParam("name", "common");
        request.addParam("liveid", liveId);
        if (!TextUtils.isEmpty(offset)) {
            request.addParam("offset", offset);
        }
        HttpClient.send(request);
    }




    /*********************UI*******************************/
    private void showList(){
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showError(){
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // The list stays visible under the error view, so a header added to the list is still
        // shown.
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        // Used only by reload, so the list is hidden on every full reload until a callback shows a
        // result, the empty view or the error view.
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }



}
