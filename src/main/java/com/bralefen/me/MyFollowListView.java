/*
 * Shows a paged list of the accounts a user follows: the signed-in user's own list when isSelf is
 * true, or another user's list by uid. The host places it on screen through getRootView. The
 * constructor inflates the layout, registers on the event bus and requests the first page. Each
 * response updates offset and hasMore and then goes to handleList, which replaces the rows for a
 * request at offset 0 and otherwise appends only uids not seen yet. Follow and unfollow events
 * flip the matching row's followed flag. The host must call pause/resume to switch toasts off and
 * on, and destroy to cancel the pending request, unregister, and turn late callbacks into no-ops.
 */
package com.bralefen.me;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.observer.MainObserverCenter;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFollowListView implements View.OnClickListener, RefreshAbsListView.OnRefreshListener {
    /**
     * Row count for the first page, refresh and load-more; the top-up fetch in handleList asks for
     * 20 instead.
     */
    private static final int PAGE_SIZE = 50;
    public static final int REQUEST_CODE_FOLLOW = 1001;
    private boolean isSelf;
    private String uid;
    private Activity activity;
    private View rootView;
    private ViewEmpty emptyView;
    private View errorView;
    private View loadingView;

    private RefreshListView refreshListView = null;
    private ListAdapterFocus adapter = null;
    /**
     * The adapter holds this same list, so every change must be followed by notifyDataSetChanged.
     */
    private List<AuchorBean> followList = null;
    /**
     * Holds the same uids as followList, in step with it, and is used for quick duplicate and
     * membership checks; the two lists are always cleared together.
     */
    private List<String> uidList = null;
    /**
     * Next paging offset as given by the server, overwritten by every successful response.
     */
    private int offset = 0;
    private View bottomLayout;
    private Button btnCloseTip;
    /**
     * Only the latest request is kept, and destroy cancels just that one.
     */
    private HttpTask httpTask;

    /**
     * Header page means the request offset was 0 and the rows replace the list; footer page means
     * they are appended.
     */
    private int headerPageId = 0;
    private int footerPageId = 1;
    private boolean hasMore = true;
    private boolean destroyed = false;
    /**
     * Set false once the user closes the tip, after which responses no longer show it.
     */
    private boolean showBottomTip = true;
    private boolean remindForbidden = false;

    /**
     * True between pause and resume. While true, follow result toasts are hidden, and failed
     * follow events go quietly through onFollowChanged.
     */
    private boolean silent = false;

    public MyFollowListView(Activity activity,boolean isSelf, String uid) {
        this.activity = activity;
        this.isSelf = isSelf;
        this.uid = uid;
        init();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The isRegistered check keeps a repeat init call from registering this object on the bus
     * twice.
     */
    public void init() {
        if (!EventBusManager.getInstance().getBus().isRegistered(this))
            EventBusManager.getInstance().getBus().register(this);
        createView();
        loadFirstPage();
    }

    /**
     * Builds the view tree and binds the adapter to followList. Footer loading starts off; each
     * request turns it on again.
     */
    private void createView() {
        rootView = LinearLayout.inflate(activity,
                R.layout.myfollowlistview_layout, null);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = rootView.findViewById(R.id.error_view);

        emptyView = (ViewEmpty) rootView.findViewById(R.id.empty_view);

        rootView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView.setEmptyIcon(R.drawable.state_empty_nearby_person);
        if (isSelf) {
            emptyView.setEmptyText(StringUtils.getString(R.string.payment_you_no_focus,
                    new Object[0]));
        } else {
            emptyView.setEmptyText(StringUtils.getString(R.string.payment_ta_no_focus,
                    new Object[0]));
        }

        followList = new ArrayList<AuchorBean>();
        uidList = new ArrayList<String>();
        adapter = new ListAdapterFocus(activity, followList);
        btnCloseTip = (Button) rootView.findViewById(R.id.btn_close_tip);
        btnCloseTip.setOnClickListener(this);
        refreshListView = (RefreshListView) rootView
                .findViewById(R.id.list_focus);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setHeaderRefreshEnable(true);
        refreshListView.setFooterRefreshEnable(false);

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.GONE);
    }

    private void loadFirstPage() {
        showLoading();
        offset = 0;
        requestFollowList(0, PAGE_SIZE, uid);
    }

    /**
     * Empties the rows and redraws before reloading, so stale entries don't stay visible while the
     * spinner shows.
     */
    public void refresh() {
        if (followList != null) {
            followList.clear();
            uidList.clear();
            showLoading();
            adapter.notifyDataSetChanged();
            offset = 0;
            requestFollowList(0, PAGE_SIZE, uid);
        }
    }

    private void updateFooter() {
        if (hasMore) {
            refreshListView.setFooterRefreshEnable(true);
            refreshListView.setFooterRefreshNoMore(false);
        } else {
            refreshListView.setFooterRefreshEnable(false);
            refreshListView.setFooterRefreshNoMore(true);
        }
    }

    /**
     * Each of the four show methods leaves exactly one of list, error, empty and loading visible.
     */
    private void showList() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        refreshListView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        refreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        refreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        requestFollowList(0, PAGE_SIZE, uid);
    }

    @Override
    public void onLoadMore() {
        // When the last response reported no more data, this only stops the footer spinner and
        // sends no request.
        if (hasMore) {
            requestFollowList(offset, PAGE_SIZE, uid);
        } else {
            refreshListView.setFooterRefreshFinish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                refresh();
                break;
            case R.id.btn_close_tip:
                bottomLayout.setVisibility(View.GONE);
                showBottomTip = false;
                break;
        }
    }

    /**
     * 关注/取消关注的结果，更新列表中的关注状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // 视图已经销毁
        if (destroyed) {
            return;
        }
        // Type 3 is a follow result and type 4 an unfollow. A failed follow while not silent shows
        // the server's message, or a generic one if that is empty, and skips the row update.
        // Unfollow always goes through onFollowChanged.
        switch (event.type) {
            case 3:
                if ((event.errno == 0) || silent) {
                    onFollowChanged(event.errno, event.mUserId, true, true);
                } else {
                    if (TextUtils.isEmpty(event.errmsg)) {
                        ToastUtils.show(BaseApplication.getContext(),
                                R.string.toast_operation_failed);
                    } else {
                        ToastUtils
                                .show(BaseApplication.getContext(), event.errmsg);
                    }
                }
                break;
            case 4:
                onFollowChanged(event.errno, event.mUserId, false, true);
                break;
            default:
                break;

        }
    }

    /**
     * Returns early on a nonzero errno, optionally with a toast. On success it notifies observers
     * for the user's own list, shows the right toast unless silent, then updates at most one row.
     */
    public void onFollowChanged(int errno, String userId, boolean followed,
                                boolean showToast) {
        if (errno != 0) {
            if (showToast) {
                if (!silent) {
                    ToastUtils.show(BaseApplication.getContext(),
                            R.string.toast_operation_failed);
                }
            }
            return;
        }

        if (isSelf) {
            MainObserverCenter.notifyObservers(0, true);
        }
        if (showToast) {
            if (!silent) {
                if (followed) {
                    ToastUtils.show(BaseApplication.getContext(),
                            R.string.toast_focus_success);
                } else {
                    ToastUtils.show(BaseApplication.getContext(),
                            R.string.toast_focus_cancel_success);
                }
            }
        }

        // The uidList check skips the row scan when the user is not in the list.
        if (uidList == null || uidList.size() == 0
                || !uidList.contains(userId)) {
            return;
        }

        for (int i = 0; i < followList.size(); ++i) {
            AuchorBean bean = followList.get(i);
            if (TextUtils.equals(bean.uid, userId)) {
                // Redraws only when the flag really changes; the loop stops at the first row with
                // that uid.
                if (bean.followed != followed) {
                    bean.followed = followed;
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Used on request failure. The error view appears only when no rows are loaded; otherwise the
     * rows stay and the footer state is refreshed.
     */
    private void finishRefresh(int pageId) {
        if (pageId == headerPageId)
            refreshListView.setHeaderRefreshFinish(false);
        else
            refreshListView.setFooterRefreshFinish();
        if (adapter.getCount() == 0) {
            showError();
        } else {
           showList();
           updateFooter();
        }
    }


    public void resume() {
        silent = false;
    }

    public void pause() {
        silent = true;
    }

    /**
     * After this, the event handler and both request callbacks return at once because of
     * destroyed.
     */
    public void destroy() {
        destroyed = true;
        if (httpTask != null)
            httpTask.cancel();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    /**
     * 处理关注列表数据
     */
    private void handleList(final List<AuchorBean> datas, int pageId) {
        // Header pages end the pull spinner with a success flag, unlike the failure path in
        // finishRefresh.
        if (pageId == headerPageId)
            refreshListView.setHeaderRefreshFinish(true);
        else
            refreshListView.setFooterRefreshFinish();

        // An empty page clears the list and shows the empty view when it is the header page or
        // nothing is loaded. If the server still reports more, it requests again from the new
        // offset.
        if (datas == null || datas.size() == 0) {
            if (followList.size() == 0 || pageId == headerPageId) {
                followList.clear();
                uidList.clear();
                showEmpty();
                adapter.notifyDataSetChanged();
            }

            if (!hasMore && pageId == footerPageId) {
                // 没有新的，没有可以加载的
                refreshListView.setFooterRefreshNoMore(true);
            }

            // 如果有更多，继续加载
            if (hasMore) {
                requestFollowList(offset, PAGE_SIZE, uid);
            }
            return;

        } else if (pageId == headerPageId) {
            followList.clear();
            uidList.clear();
            for(int i = 0; i < datas.size(); i++) {
                uidList.add(datas.get(i).uid);
            }
            followList.addAll(datas);
            adapter.notifyDataSetChanged();
            refreshListView.setFooterRefreshNoMore(!hasMore);
            refreshListView.setFooterRefreshEnable(true);
        } else {
            // Entries already in uidList are dropped, so overlapping pages add no duplicate rows.
            boolean needUpOut = false;
            for (int i = 0; i < datas.size(); i++) {
                AuchorBean temp = datas.get(i);
                if (!uidList.contains(temp.uid)) {
                    uidList.add(temp.uid);
                    followList.add(temp);
                    needUpOut = true;
                }
            }
            refreshListView.setFooterRefreshNoMore(!hasMore);
            if (needUpOut)
                adapter.notifyDataSetChanged();
        }

        // Tops up short lists. For example, a first page of 12 rows with more=true sends a request
        // for 20 rows at the returned offset, and that page is appended as a footer page.
        if (adapter.getCount() < 20) {
            // 关注的数据小于20，继续拉取
            if (hasMore) {
                requestFollowList(offset, 20, uid);
            }
        }
    }

    /**
     * The parameter offset hides the field. Inside the listener, offset means the offset this
     * request was sent with, while MyFollowListView.this.offset is the field.
     */
    public void requestFollowList(final int offset, int num, String uid) {
        refreshListView.setFooterRefreshEnable(true);
        ModelRequestListener requestListener = new ModelRequestListener<FollowInfo>() {

            @Override
            public void onAsyncResponse(FollowInfo response) {
            }

            public void onResponse(FollowInfo response) {
                if (destroyed) {
                    // 视图已经销毁
                    return;
                }

                // Updated before handleList so that any follow-up request it makes uses the new
                // offset and hasMore.
                MyFollowListView.this.offset = response.offset;
                MyFollowListView.this.hasMore = response.more;

                // The tip is only switched when the flag is true; a false value leaves it as it
                // was.
                if (response.is_remind_forbidden) {
                    remindForbidden = response.is_remind_forbidden;
                    if (showBottomTip) {
                        bottomLayout.setVisibility(remindForbidden ? View.VISIBLE
                                : View.GONE);
                    }
                }

                // Shows the list first; handleList may switch to the empty view if the page has no
                // rows.
                showList();

                // The request's own offset, not the updated field, decides whether the rows
                // replace or extend the list.
                if (offset == 0) {
                    handleList(response.users, headerPageId);
                } else {
                    handleList(response.users, footerPageId);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg,
                                  FollowInfo extra) {
                if (destroyed) {
                    // 视图已经销毁
                    return;
                }

                if (offset == 0) {
                    finishRefresh(headerPageId);
                } else {
                    finishRefresh(footerPageId);
                }

            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("offset", String.valueOf(offset));
        params.put("num", String.valueOf(num));
        // The own list is fetched without a uid; another user's list uses a different endpoint and
        // sends their uid.
        if (isSelf) {
            LivingLog.debug("http", "uid1="+uid);

            ModelRequest<FollowInfo> request1 = new ModelRequest<FollowInfo>(
                    1, HttpConstant.Login.followingsUrl, requestListener);
            request1.setParams(params);
            httpTask = HttpClient.addRequest(request1);
        } else {
            LivingLog.debug("http", "uid2="+uid);
            params.put("uid", uid);
            ModelRequest<FollowInfo> request2 = new ModelRequest<FollowInfo>(
                    1, HttpConstant.Login.userFollowingsUrl, requestListener);
            request2.setParams(params);
            httpTask = HttpClient.addRequest(request2);
        }
    }

}
