/*
 * Shows the followings returned by the followings endpoint in a pull-to-refresh list, 20 entries
 * per request, and hands each page to NobilityHideFollowingsListAdapter, which draws a hide toggle
 * on every row. loadData builds the request from the shared offset field. Its listener callbacks
 * update offset, hasMore and the isLoading guard, then replace or append adapter rows. Screen
 * states (loading, empty, error, content) are switched either directly or by queueing MSG_ codes
 * to a WeakHandler that dispatches them in handleMessage. onDestroy sets isDestroyed before
 * cancelling the pending task, so late callbacks return without touching views.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 爵位隐身关注列表
 */
public class NobilityHideFollowingsListActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {

    private RefreshListView listView;
    /**
     * Set when a request is sent and cleared in both the success and error callbacks; while set,
     * loadData returns at once, so a refresh and a load-more cannot run together.
     */
    private boolean isLoading;
    private NobilityHideFollowingsListAdapter adapter;
    /**
     * Paging cursor sent as the offset parameter. It is replaced by the response's offset on
     * success, rewound to 0 for a refresh, and restored to its pre-request value on failure.
     */
    private int offset = 0;
    /**
     * Checked first by both network callbacks so a response arriving after onDestroy does nothing.
     */
    private boolean isDestroyed = false;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView = null;
    private boolean needRefresh = false;
    private TopBarView topBarView;
    private HttpTask httpTask;
    /**
     * Copied from the response's more flag; updateFooter reads it to decide whether load-more is
     * offered.
     */
    private boolean hasMore = true;

    private static final int MSG_SHOW_ERROR = 3201;
    private static final int MSG_SHOW_EMPTY = 3202;
    private static final int MSG_SHOW_LOADING = 3203;
    private static final int MSG_UPDATE_FOOTER = 3204;

    /**
     * sendEmptyMessage on this handler queues the state change, and WeakHandler delivers it back
     * to handleMessage on this activity.
     */
    private Handler handler = new WeakHandler(this);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_ERROR:
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.NETWORK_ERROR_TIP);
                // The toast appears on every error, but the full-screen error view replaces the
                // list only when no rows have loaded, so a failed load-more leaves the existing
                // page visible.
                if (adapter.getCount() == 0) {
                    showError();
                }
                break;
            case MSG_SHOW_EMPTY:
                showEmpty();
                break;
            case MSG_SHOW_LOADING:
                showLoading();
                break;
            case MSG_UPDATE_FOOTER:
                updateFooter();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_nobilitygifthiddenlist);

        {
            topBarView = (TopBarView) this.findViewById(R.id.mywatchhistoryactivity_barlayout_activitytype);
            topBarView.titleView.setText(StringUtils.getString(R.string.me_disappear_in_my_follow_list));
            topBarView.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            topBarView.rightButton.setVisibility(View.GONE);
        }


        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.you_have_no_follow));
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        // The retry button sits inside the error view and reloads through onClick with the current
        // offset.
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        listView = (RefreshListView) findViewById(R.id.mywatchhistoryactivity_listview);
        listView.setHeaderRefreshEnable(true);
        // Load-more stays off until a successful response lets updateFooter enable it from
        // hasMore.
        listView.setFooterRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true makes loadData request from offset 0 and makes appendList replace
                // the rows instead of appending.
                loadData(20, true);
            }

            @Override
            public void onLoadMore() {
                loadData(20, false);
            }
        });

        adapter = new NobilityHideFollowingsListAdapter(this);
        adapter.setHideClickListener(new NobilityHideFollowingsListAdapter.HideClickListener() {
            @Override
            public void onHideClick(AuchorBean item) {

            }
        });

        listView.setAdapter(adapter);
        // First load: offset is still 0, so the loading view is shown while the request runs.
        loadData(20, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            offset = 0;
        }
    }

    private void loadData(int num, final boolean refresh) {
        // When offline, nothing is sent and isLoading is left clear, so the retry button can try
        // again later.
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            handler.sendEmptyMessage(MSG_SHOW_ERROR);
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Captured before any refresh reset so onError can roll back, e.g. a failed refresh
        // started at offset 40 leaves offset at 40 rather than 0.
        final int lastOffset = offset;
        // Only a load from offset 0 swaps in the loading view; a refresh over existing rows keeps
        // them on screen and just rewinds offset so the first page is requested.
        if (offset == 0) {
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        } else {
            if (refresh) {
                offset = 0;
            }
        }
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onFailure(HttpError error, int errorCode, String errorMessage, Object obj) {
                onError(error, errorCode, errorMessage, (FollowInfo) obj);
            }

            @Override
            public void onAsyncResponse(Object object) {
                onAsync((FollowInfo) object);
            }

            @Override
            public void onResponse(Object object) {
                onSuccess((FollowInfo) object);
            }

            public void onSuccess(FollowInfo object) {
                if (isDestroyed) {
                    return;
                }
                isLoading = false;
                listView.setFooterRefreshFinish();
                listView.setHeaderRefreshFinish(true);
                // A null body stops the spinners but leaves offset and hasMore as they were; the
                // empty view appears only when the adapter has no rows.
                if (object == null) {
                    if (adapter.getCount() == 0) {
                        showEmpty();
                    }
                    return;
                }

                // The server-supplied offset becomes the cursor for the next load-more.
                offset = object.offset;
                ArrayList<AuchorBean> tempUidList = new ArrayList<AuchorBean>();
                hasMore = object.more;
                tempUidList = (ArrayList<AuchorBean>) object.users;

                // An empty page still updates the footer, so more=false turns load-more off, and
                // it falls back to the empty view when the adapter has no rows.
                if (tempUidList != null && tempUidList.size() > 0) {
                    appendList(tempUidList, refresh);
                    handler.sendEmptyMessage(MSG_UPDATE_FOOTER);
                    showContent();
                } else {
                    LivingLog.log("savelive", "获取网络数据 is null");
                    handler.sendEmptyMessage(MSG_UPDATE_FOOTER);
                    if (adapter.getCount() <= 0) {
                        showEmpty();
                    }
                }

            }

            public void onAsync(FollowInfo object) {
            }

            public void onError(HttpError error, int errorCode, String errorMessage, FollowInfo obj) {
                if (isDestroyed) {
                    return;
                }
                listView.setHeaderRefreshFinish(true);
                isLoading = false;
                offset = lastOffset;
                listView.setFooterRefreshFinish();
                // The queued message shows a generic network toast; a non-empty server message is
                // toasted as well.
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errorMessage);
                }
            }

        };
        HashMap<String, String> re = new HashMap<>();
        // offset is read here after any refresh reset above, so a refresh asks for the first page.
        re.put("offset", String.valueOf(offset));
        re.put("num", String.valueOf(num));
        re.put("simple", String.valueOf(1));
        ModelRequest request = new ModelRequest(0, HttpConstant.Login.followingsUrl, listener);
        request.setResponseClass(FollowInfo.class);
        request.addParams(re);
        // Holding the task lets onDestroy cancel it; only the latest request is kept.
        httpTask = HttpClient.send(request);  //发送请求
    }

    private void appendList(ArrayList<AuchorBean> temp, boolean refresh) {
        if (temp != null && temp.size() > 0) {
            // By now offset already holds the response's value. The rows are replaced and the list
            // scrolled to top when that value is 0 or on a refresh; otherwise the page is
            // appended.
            if (offset == 0 || refresh)
            {
                adapter.addItems(temp, true);
                listView.setSelection(0);
            }
            else {
                adapter.addItems(temp, false);
            }
            showContent();
            topBarView.rightButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the cancel so any callback that still fires returns early.
        isDestroyed = true;
        super.onDestroy();
        if (httpTask != null) {
            httpTask.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {
            loadData(20, false);
        }
    }


    private void updateFooter() {
        // more=true enables load-more; more=false disables it and shows the no-more footer.
        if (hasMore) {
            listView.setFooterRefreshEnable(true);
            listView.setFooterRefreshNoMore(false);
        } else {
            listView.setFooterRefreshEnable(false);
            listView.setFooterRefreshNoMore(true);
        }
    }

    /**
     * Each show method makes exactly one of the list, empty, loading and error views visible and
     * hides the other three.
     */
    private void showContent() {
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
