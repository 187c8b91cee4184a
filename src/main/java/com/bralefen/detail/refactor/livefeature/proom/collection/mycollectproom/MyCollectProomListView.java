/*
 * Builds the collected-rooms screen: a pull-to-refresh list plus loading, error and empty views,
 * of which the show methods make exactly one visible. The constructor registers on the event bus,
 * inflates the views and asks for the first page. Pages come from
 * ProomCollectRequest.loadCollectList by offset; a refresh replaces the rows, while a next page is
 * appended with rooms whose id is already listed skipped. A sequence number makes sure only the
 * newest request's callback is applied. RecommendUser events posted by the adapter are merged into
 * matching rows, and destroy must be called to stop callbacks and unregister from the bus.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.RecommendUser;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：收藏的房间列表
 */

public class MyCollectProomListView implements View.OnClickListener,RefreshAbsListView.OnRefreshListener{

    private static final int PAGE_SIZE = 50;
    private RefreshListView listView = null;

    private MyCollectProomListAdapter adapter = null;
    /**
     * The same list object is handed to the adapter, so changes here are what the adapter shows
     * once notifyDataSetChanged is called.
     */
    private List<RecommendUser> users = null;
    /**
     * Room ids of the rows in users, kept in step with it; used to skip duplicates when a page is
     * appended and to find a row for an event. Both lists are always cleared together.
     */
    private List<String> prids = null;
    public static final int REQUEST_CODE = 0x3E9;

    private Activity activity = null;
    private boolean isMine = false;
    private String source = "";
    private View rootView = null;

    /**
     * Sent with each page request; a refresh resets it to 0 and every successful page replaces it
     * with the offset the server returns.
     */
    private int offset = 0;


    /**
     * Copied from the server's more flag; it decides whether the footer can load another page or
     * shows no-more.
     */
    private boolean hasMore = true;

    private boolean destroyed = false;
    private boolean initialized = true;
    private boolean loadDisabled = false;
    /**
     * Set while a page request runs; a next page is not requested then, but a refresh replaces it.
     */
    private boolean loading = false;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView;
    private Button jumpBtn;

    /**
     * Marks whether a result belongs to a refresh (0) or to a next page (1); footIndex is fixed at
     * construction as headIndex + 1.
     */
    private int headIndex = 0;
    private int footIndex = headIndex + 1;

    /**
     * Registration and the first request run inside the constructor, so loading starts as soon as
     * the object exists; the caller then attaches getRootView().
     */
    public MyCollectProomListView(Activity activity, boolean isMine, String source) {
        super();
        this.activity = activity;
        this.isMine = isMine;
        this.source = source;
        start();
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * 注册事件，初始化界面并加载数据
     */
    public void start() {
        // Registering comes before the first load so that collect events posted by the adapter
        // reach onEventMainThread; destroy holds the matching unregister.
        EventBusManager.getInstance().register(this);
        initViews();
        loadData();
    }

    private void initViews() {
        // Inflated with no parent; it only appears on screen once the caller adds the view
        // returned by getRootView.
        rootView = LinearLayout.inflate(activity, R.layout.mycollectproomlistview_layout, null);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = rootView.findViewById(R.id.error_view);
        emptyView = (ViewEmpty) rootView.findViewById(R.id.empty_view);
        emptyView.setMatchParent();

        // 设置空状态页面的跳转信息
        emptyView.setJumpListener(this);
        // 设置失败页面到刷新按钮
        View refreshView  = rootView.findViewById(R.id.refresh_btn);
        refreshView.setOnClickListener(this);
        emptyView.setEmptyIcon(R.drawable.state_empty_nearby_person);
        emptyView.setEmptyText("你还没有收藏的房间");
        users = new ArrayList<RecommendUser>();
        prids = new ArrayList<String>();
        adapter = new MyCollectProomListAdapter(activity, users);
        listView = (RefreshListView)rootView.findViewById(R.id.list_focus);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        listView.setHeaderRefreshEnable(true);
        // The footer stays off until a page reports that there is more to load.
        listView.setFooterRefreshEnable(false);
    }

    /**刷新或加载*/
    private void loadData() {
        //先判断网络是否可用
        if(!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
            ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.video_network_unavailable);
            // When offline the error view replaces the screen only if no rows are listed; rows
            // already loaded stay visible.
            if(adapter != null && adapter.getCount() <= 0){
                //网络不可用，并且没有本地缓存
                showError();
            }
            return;
        }
        showLoading();
        loadPage(true);
    }

    public void refresh(){
        //先判断网络是否可用
        if(!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
            ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.video_network_unavailable);
            if(adapter != null && adapter.getCount() <= 0){
                //网络不可用，并且没有本地缓存
                showError();
            }
            return;
        }
        // Clearing the rows and notifying before the request makes the list empty at once, so a
        // refresh that fails then shows the error view, since the count is 0.
        if (users != null) {
            users.clear();
            prids.clear();
            showLoading();
            adapter.notifyDataSetChanged();
            loadPage(true);
        }
    }

    /**
     * Used after a failed load to put the footer back to match hasMore, because loadPage turned
     * the footer on when the request started.
     */
    private void updateFooter(){
        if (hasMore) {
            listView.setFooterRefreshEnable(true);
            listView.setFooterRefreshNoMore(false);
        } else {
            listView.setFooterRefreshEnable(false);
            listView.setFooterRefreshNoMore(true);
        }
    }
    private void showList(){
        // 隐藏加载页面
        loadingView.setVisibility(View.GONE);
        // 隐藏错误页面
        errorView.setVisibility(View.GONE);
        // 隐藏空状态页面
        emptyView.setVisibility(View.GONE);
        // 展示页面
        listView.setVisibility(View.VISIBLE);
    }

    private void showError(){
        // 隐藏加载页面
        loadingView.setVisibility(View.GONE);
        // 隐藏列表
        listView.setVisibility(View.GONE);
        // 隐藏空状态页面
        emptyView.setVisibility(View.GONE);
        // 显示错误页面
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoading(){
        // 隐藏列表
        listView.setVisibility(View.GONE);
        // 隐藏错误页面
        errorView.setVisibility(View.GONE);
        // 隐藏空状态页面
        emptyView.setVisibility(View.GONE);
        // 显示加载页面
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showEmpty(){
        // 隐藏列表
        listView.setVisibility(View.GONE);
        // 隐藏错误页面
        errorView.setVisibility(View.GONE);
        // 隐藏加载页面
        loadingView.setVisibility(View.GONE);
        // 显示空状态页面
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void headerRefresh() {
        // A pull refresh does not show the loading view, so the current rows stay on screen until
        // the new page replaces them.
        loadPage(true);
    }

    @Override
    public void footerRefresh() {
        if(hasMore){
            loadPage(false);
        } else {
            // With nothing more to load, only the footer's loading state is ended.
            listView.setFooterRefreshFinish();
        }
    }

    private boolean paused = false;

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        if (adapter != null) {
            // The adapter's flag is set first so that its pending collect and feed callbacks stop
            // along with this view's own page callbacks.
            adapter.setDestroyed(true);
        }
        destroyed = true;
        if (httpTask != null) {
            httpTask.cancel();
        }
        EventBusManager.getInstance().unregister(this);
    }
    private HttpTask httpTask;
    /**
     * Each request takes the next number and its callback keeps a copy; a callback whose copy
     * differs from the current value is dropped. E.g. a next page sent as 1, then a refresh as 2:
     * the reply to 1 is ignored, and loading stays true until 2 returns.
     */
    private int requestSeq = 0;
    private void loadPage(final boolean isRefresh) {
        //先判断网络是否可用
        if(!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
            ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.video_network_unavailable);
            if (isRefresh) {
                // Offline, whichever indicator started this call is ended and no request is sent.
                listView.setHeaderRefreshFinish(false);
            } else {
                listView.setFooterRefreshFinish();
            }
            if(adapter != null && adapter.getCount() <= 0){
                //网络不可用，并且没有本地缓存
                showError();
            }
            return;
        }
        if (loading) {
            // The footer ends here, for a next page that is dropped or a refresh that replaces it.
            listView.setFooterRefreshFinish();
            if (!isRefresh) {
                return;
            }
        }
        loading = true;
        final int seq = ++requestSeq;
        // The footer is turned on for the request; showPage or onLoadFailed then sets it to match
        // hasMore.
        listView.setFooterRefreshEnable(true);
        if (isRefresh) {
            offset = 0;
        }
        // 请求网络的回调
        ModelRequestListener<CollectProomBean> modelRequestListener = new ModelRequestListener<CollectProomBean>() {
            @Override
            public void onAsyncResponse(CollectProomBean collectProomBean) {
            }

            @Override
            public void onResponse(CollectProomBean collectProomBean) {
                onPageSuccess(collectProomBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, CollectProomBean collectProomBean) {
                onPageError(error,errno,errmsg,collectProomBean);
            }

            public void onPageSuccess(CollectProomBean bean){
                // The stale check comes before loading is cleared, so an old reply cannot clear
                // the flag that belongs to a newer request.
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                if (destroyed) {
                    return;
                }
                // A reply with no body is handled like a failure: the indicator ends and the error
                // view appears only when no rows are listed.
                if (bean == null) {
                    if (isRefresh) {
                        listView.setHeaderRefreshFinish(false);
                    } else {
                        listView.setFooterRefreshFinish();
                    }
                    if (adapter.getCount() == 0) {
                        showError();
                    }
                } else {
                    // offset and hasMore are stored before showPage, because showPage reads
                    // hasMore to set the footer.
                    offset = bean.offset;
                    hasMore = bean.more;
                    if (isRefresh) {
                        showPage(bean.list, headIndex);
                    } else {
                        showPage(bean.list, footIndex);
                    }
                }
            }

            public void onPageError(HttpError error,int errno,String errmsg,CollectProomBean bean){
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                if (destroyed) {
                    return;
                }
                if (isRefresh) {
                    onLoadFailed(headIndex);
                } else {
                    onLoadFailed(footIndex);
                }
            }
        };

        // 请求收藏的房间列表
        ProomCollectRequest.loadCollectList(offset,modelRequestListener);
    }

    /**
     * A refresh replaces all rows with the page. A next page appends only rooms whose id is not
     * listed yet, e.g. rows A, B and a page B, C add only C. In both cases the list shows if any
     * rows exist, otherwise the empty view.
     */
    private void showPage(List<RecommendUser> list, int index) {
        boolean has_new = false;
        if (index == headIndex) {
            listView.setHeaderRefreshFinish(true);
            users.clear();
            prids.clear();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    prids.add(list.get(i).getPrid());
                }
                users.addAll(list);
                adapter.notifyDataSetChanged();
            }
            // The footer is enabled only when there is more, and shows no-more otherwise.
            listView.setFooterRefreshNoMore(!hasMore);
            listView.setFooterRefreshEnable(hasMore);
        } else {
            listView.setFooterRefreshFinish();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    RecommendUser user = list.get(i);
                    if (!prids.contains(user.getPrid())) {
                        prids.add(user.getPrid());
                        users.add(user);
                        has_new = true;
                    }
                }
                listView.setFooterRefreshNoMore(!hasMore);
                if (has_new) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        //成功后都显示list
        if(adapter.getCount() > 0) {
            showList();
            adapter.notifyDataSetChanged();
        } else {
            showEmpty();
        }
    }

    /**
     * A failed load ends its indicator. With rows listed they stay visible and the footer is
     * restored; with none, the error view is shown.
     */
    private void onLoadFailed(int index){
        if (index == headIndex) {
            listView.setHeaderRefreshFinish(false);
        } else {
            listView.setFooterRefreshFinish();
        }
        if(adapter.getCount() == 0){
            showError();
        } else {
            showList();
            updateFooter();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the empty view's jump button and the error view's refresh button reload from the
        // first page.
        switch (v.getId()) {
            case R.id.jump_btn:
                // 调用刷新功能
                refresh();
                break;
            case R.id.refresh_btn:
                //调用刷新功能
                refresh();
                break;
        }
    }

    /**
     * Delivered on the main thread, so the row update and notifyDataSetChanged run on the UI
     * thread; the adapter posts these events after each collect or cancel result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecommendUser user) {
        if (destroyed || user == null) {
            return;
        }
        updateCollect(user);
    }

    /**
     * 根据事件中的收藏状态更新列表
     * @param newUser
     */
    public void updateCollect(RecommendUser newUser) {
        // prids is checked first for membership. The users list is then scanned for the first row
        // with the same room id, and that row takes the event's collect state. When the event
        // object is the very instance already in the list, the set changes nothing, but the notify
        // still redraws the row.
        if (prids == null || prids.size() == 0) {
            return;
        }
        if (newUser == null) {
            return;
        }
        if (prids.contains(newUser.getPrid())) {
            for (int i = 0; i < users.size(); i++) {
                if (TextUtils.equals(users.get(i).getPrid(), newUser.getPrid())) {
                    users.get(i).setCollect(newUser.isCollect());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
