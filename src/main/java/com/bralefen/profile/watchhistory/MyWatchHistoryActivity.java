/*
 * Screen that lists the user's watch history, one page at a time. A worker HandlerThread runs
 * loadHistory on message 301. loadHistory reads the local entries for the current page, sends
 * their anchor ids in one USERS_INFO request, and the response is parsed, filtered, matched back
 * to the local entries and added to the adapter. The worker sends view changes (error, empty,
 * loading, footer state) to uiHandler as messages, while the request callbacks update views
 * directly. page, isLoading and localBeans are shared by the worker and the callbacks. Loads are
 * started by onCreate, the list footer, the refresh button and onResume after a played item.
 */
package com.bralefen.profile.watchhistory;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.profile.watchhistory.helper.WatchHistoryBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.profile.watchhistory.helper.WatchHistoryNetBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWatchHistoryActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {

    private RefreshListView listView;
    private WatchHistoryAdapter adapter;
    private TopBarView topBar;
    /**
     * The page index passed to getHistory. Page 0 replaces the list and later pages append to it.
     * It grows after each response, whether filled or empty, stays the same on failure, and
     * onResume resets it to 0.
     */
    private int page = 0;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView = null;
    /**
     * Set just before a request is sent and cleared in both callbacks. While it is set,
     * loadHistory returns without reading local history.
     */
    private boolean isLoading;
    /**
     * Holds the local entries of the page being loaded. It is refilled on each load, and
     * findLocalBean searches it to link server users back to their local records.
     */
    private ArrayList<WatchHistoryBean> localBeans = new ArrayList<>(); //记忆的uid
    /**
     * Set by the adapter's onPlayed callback and read in onResume, where true restarts loading
     * from page 0.
     */
    private boolean needRefresh = false;

    private static final int MSG_NETWORK_ERROR = 2001;
    private static final int MSG_SHOW_EMPTY = 2002;
    private static final int MSG_SHOW_LOADING = 2003;
    private static final int MSG_UPDATE_FOOTER = 2004;

    /**
     * loadHistory runs on the worker thread and sends view changes through this handler instead of
     * touching views itself. The MSG_ codes above are handled in handleMessage.
     */
    private Handler uiHandler = new WeakHandler(this);
    private WatchHistoryThreadHandler threadHandler;
    private HandlerThread handlerThread;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NETWORK_ERROR:
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.NETWORK_ERROR_TIP);
                listView.setFooterRefreshFinish();
                // With items already listed, only the toast and footer reset happen, and the list
                // stays visible.
                if (adapter.getCount() == 0) {
                    showErrorView();
                }
                break;
            case MSG_SHOW_EMPTY:
                // arg1 carries the page. Page 0 always shows the empty view. A later page shows it
                // only while the loading view is still up, for example when page 0's users were
                // all filtered out and page 1 has no local entries.
                if (msg.arg1 == 0 || loadingView.getVisibility() == View.VISIBLE) {
                    showEmptyView();
                }
                break;
            case MSG_SHOW_LOADING:
                showLoadingView();
                break;
            case MSG_UPDATE_FOOTER:
                int size = msg.arg1;
                // arg1 is the size of the local page just read. 40 or more entries, for example
                // 40, enables footer loading, and fewer, for example 12, marks the list as having
                // no more.
                if (size >= 40) {
                    listView.setFooterRefreshEnable(true);
                    listView.setFooterRefreshNoMore(false);
                } else {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywatchhistory);

        // The worker must be running before threadHandler takes its looper, and onDestroy quits
        // it.
        handlerThread = new HandlerThread("watchThread");
        handlerThread.start();
        threadHandler = new WatchHistoryThreadHandler(this, handlerThread.getLooper());

        topBar = (TopBarView) findViewById(R.id.mywatchhistoryactivity_barlayout_activitytype);
        topBar.titleView.setText(StringUtils.getString(R.string.profile_i_have_seen));
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.rightButton.setText(StringUtils.getString(R.string.clear_empty));
        topBar.rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        // Stays disabled until showList shows at least one entry.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String noPublicEmptyHistory = StringUtils.getString(R.string.clear_history_empty);

                final BindDialogManager dialog = new BindDialogManager(MyWatchHistoryActivity.this);
                dialog.show(BindDialogManager.BindType.UnBindFail, noPublicEmptyHistory, "", new BindDialogManager.ButtonClickListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        // Clears the stored history, switches to the empty view and disables the
                        // button again until showList runs.
                        WatchHistoryManager.getInstance().clearAll();
                        showEmptyView();
                        topBar.rightButton.setEnabled(false);
                        EventAgentWrapper.onEvent(getApplicationContext(), "empty_history_success");
                    }
                });
            }
        });

        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.profile_no_watch_history));
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        listView = (RefreshListView) findViewById(R.id.mywatchhistoryactivity_listview);
        // The footer is enabled only by MSG_UPDATE_FOOTER, once a local page turns out to be full.
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {

            }

            @Override
            public void onFooterRefresh() {
                // Runs loadHistory on the worker for the current value of page.
                threadHandler.sendEmptyMessage(301);
            }
        });
        adapter = new WatchHistoryAdapter(this);
        // onPlayed only records a flag, and the reload itself waits for onResume.
        adapter.setDeleteCallBack(new WatchHistoryAdapter.DeleteCallBack() {
            @Override
            public void onEmpty() {
                showEmptyView();
                topBar.rightButton.setEnabled(false);
            }

            @Override
            public void onPlayed(boolean isPlayed) {
                needRefresh = isPlayed;
            }
        });
        listView.setAdapter(adapter);
        // The first load runs with page at 0, so the loading view is shown and the result replaces
        // the list.
        threadHandler.sendEmptyMessage(301);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts from page 0, so showList replaces the list instead of appending to it.
        if (needRefresh) {
            needRefresh = false;
            page = 0;
            threadHandler.sendEmptyMessage(301);
        }
    }

    /**
     * A static class with a weak reference, so the worker's queue does not keep a destroyed
     * activity alive. Messages that arrive after the activity is collected are dropped.
     */
    static class WatchHistoryThreadHandler extends Handler {
        private WeakReference<MyWatchHistoryActivity> activityRef;

        public WatchHistoryThreadHandler(MyWatchHistoryActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyWatchHistoryActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 301:
                    activity.loadHistory();
                    break;
            }
        }
    }

    /* 读取uid，去网络获取更多信息 */
    private void loadHistory() {
        // Without a network, only MSG_NETWORK_ERROR is sent. Local history is not read and page
        // does not change.
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            uiHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
            return;
        }
        if (isLoading) return;

        // Refilled in place, because findLocalBean reads this same list when the response arrives.
        localBeans.clear();
        localBeans.addAll(readLocalHistory());
        if (localBeans == null || localBeans.size() == 0) {
            // An empty first page counts as "no history". A later empty page shows it only while
            // the loading view is still up, and otherwise just stops loading.
            uiHandler.obtainMessage(MSG_SHOW_EMPTY, page, 0).sendToTarget();
            return;
        }
        // Joins the ids with commas, so entries with ids a, b and c become "a,b,c".
        String stringBuilder = joinUserIds(localBeans);

        isLoading = true;
        // Only the first page swaps the screen to the loading view. Later pages rely on the list
        // footer.
        if (page == 0) {
            uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject arg0) {
                LivingLog.e("savelive", "onSuccess: " + arg0.toString());
                ArrayList<WatchHistoryNetBean> list = new ArrayList<>();
                list = parseHistoryList(arg0);
                // Forbidden and blocked users are dropped here, so this list can end up empty.
                // The next page is then requested, as when the server returns none.
                list = attachBeans(list);
                if (list != null && list.size() > 0) {
                    showList(list);
                    LivingLog.debug("savelive", "获取网络数据成功" + localBeans.size());
                    // page grows after showList, because showList reads page to choose between
                    // replacing and appending.
                    page++;
                    isLoading = false;
                } else {
                    LivingLog.debug("savelive", "获取网络数据 is null");
                    page++;
                    // Cleared before the next page is asked for, so the worker doesn't see a
                    // load still running and skip it.
                    isLoading = false;
                    threadHandler.sendEmptyMessage(301);
                }
                // Runs for both branches, so the footer spinner stops even when another page has
                // been requested.
                listView.setFooterRefreshFinish();
            }

            @Override
            public void onFailure(HttpError arg0, int error, String arg1, JSONObject arg2) {
                // page is not advanced, so a footer pull or the refresh button asks for the same
                // page again.
                isLoading = false;
                listView.setFooterRefreshFinish();
                if (adapter.getCount() == 0) {
                    showErrorView();
                }
            }
        };

        // One request covers every id of the local page, passed in the single "uids" parameter.
        JsonRequest request = new JsonRequest(HttpConstant.USER.USERS_INFO, listener);
        request.addParam("uids", stringBuilder);
        HttpClient.execute(request);
    }

    private ArrayList<WatchHistoryBean> readLocalHistory() {
        // Uses the page value at the time of the call. The footer message is sent here, from the
        // local count, before any network result.
        ArrayList<WatchHistoryBean> beans = (ArrayList<WatchHistoryBean>) WatchHistoryManager.getInstance().getHistory(page);
        Message message = uiHandler.obtainMessage(MSG_UPDATE_FOOTER);
        message.arg1 = beans.size();
        uiHandler.sendMessage(message);
        return beans;
    }

    /**
     * Keeps the server's order and skips null entries, entries without a user, and forbidden or
     * blocked users. Each kept entry gets its local record, or a blank one, in watchHistoryBean.
     */
    private ArrayList<WatchHistoryNetBean> attachBeans(ArrayList<WatchHistoryNetBean> beans) {
        ArrayList<WatchHistoryNetBean> list = new ArrayList<WatchHistoryNetBean>();
        if (beans == null || beans.size() == 0) return list;

        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i) != null && beans.get(i).user != null) {
                if (beans.get(i).user.forbidden || beans.get(i).user.blocked) {
                    continue;   //过滤封号或已拉黑等异常用户
                }
                LivingLog.debug("savelive", "list.get(i).user.uid==" + beans.get(i).user.uid);
                WatchHistoryNetBean bean = beans.get(i);
                bean.watchHistoryBean = findLocalBean(beans.get(i).user.uid);
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Searches localBeans in order and returns the first local record whose anchoruserid matches,
     * after setting its showtime. An empty id or no match gives a new blank bean, so the caller
     * never gets null.
     */
    private WatchHistoryBean findLocalBean(String userid) {
        WatchHistoryBean bean = new WatchHistoryBean();
        if (TextUtils.isEmpty(userid)) {
            return bean;
        }
        LivingLog.debug("savelive", "userid==" + userid);
        if (localBeans != null && localBeans.size() > 0) {
            for (int i = 0; i < localBeans.size(); i++) {
                WatchHistoryBean localBean = localBeans.get(i);
                LivingLog.debug("savelive", "bean.userid==" + localBean.anchoruserid);
                if (localBean != null && userid.equals(localBean.anchoruserid)) {
                    // showtime is worked out again on every match from the stored time, so the
                    // text is current for each load.
                    localBean.showtime = TimeUtils.formatTimeAgo(localBean.time);  //计算显示时间
                    LivingLog.debug("savelive", "bean.showtime==" + localBean.showtime);
                    return localBean;
                }
            }
        }
        return bean;
    }

    /**
     * An empty or null list gives "". Each id after the first gets a leading comma.
     */
    private String joinUserIds(List<WatchHistoryBean> list) {
        StringBuilder stringBuilder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    stringBuilder.append(list.get(i).anchoruserid);
                } else {
                    stringBuilder.append("," + list.get(i).anchoruserid);
                }
            }
        }
        LivingLog.debug("savelive", "stringBuilder===" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Reads the "data" array and converts each element with JSONUtils.fromJson, dropping null
     * results. A missing array gives an empty list. An exception stops parsing and returns the
     * entries gathered so far.
     */
    public static ArrayList<WatchHistoryNetBean> parseHistoryList(JSONObject object) {
        ArrayList<WatchHistoryNetBean> list = new ArrayList<WatchHistoryNetBean>();
        if (object == null) return list;
        try {
            JSONArray array = object.optJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    WatchHistoryNetBean bean = JSONUtils.fromJson(WatchHistoryNetBean.class,
                            array.get(i).toString());
                    if (bean != null) {
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Must run before page is incremented. Page 0 replaces the adapter's items and scrolls to the
     * top, and any other page appends.
     */
    private void showList(ArrayList<WatchHistoryNetBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        if (page == 0) {
            adapter.updateItems(list, true);
            listView.setSelection(0);
        } else {
            adapter.updateItems(list, false);
        }
        showListView();
        // The clear button is enabled only here, once entries are on screen.
        topBar.rightButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper drops any 301 messages still queued, so no load starts after
        // destruction.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                // Retries with the current page, which a failed request leaves unchanged.
                threadHandler.sendEmptyMessage(301);
                break;
        }
    }

    /**
     * Each of these four helpers leaves exactly one of the list, empty, error and loading views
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
}
