/*
 * Shows the signed-in user's followed streamers with a per-streamer start-live notice flag, plus
 * header switches for do-not-disturb, sound and an all-notice master switch. requestFollowList
 * posts an offset and page size to the followings endpoint. Its response handler stores the
 * server's next offset, more flag and notice count, then passes the users to handleListResult as a
 * header (replace) or footer (append) result, chosen by whether the request offset was 0.
 * auchorList and auchorIds are kept in step and shared with the adapter, which reports row toggles
 * back through a listener. The event bus is registered in onResume and unregistered in onStop, so
 * UserBean notice events update rows only while the screen is started.
 */
package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class StartLiveNotificationActivity extends BaseFragmentActivity implements
        View.OnClickListener, RefreshAbsListView.OnRefreshListener {
    private RefreshListView listView = null;
    private ListAdapterFocusForNotification adapter = null;
    /**
     * The same list object is handed to the adapter in initData, so rows change by mutating this
     * list and then calling notifyDataSetChanged.
     */
    private List<AuchorBean> auchorList = null;
    /**
     * Holds the uids of auchorList in the same order, for duplicate checks on appended pages and
     * for the membership test in handleNoticeChanged; every path that clears one list clears the
     * other.
     */
    private List<String> auchorIds = null;
    /**
     * Offset returned by the server for the next page; it is reset to 0 for the first page and
     * header refresh, and a request at offset 0 is treated as a header result.
     */
    private int nextOffset = 0;
    private static final int PAGE_SIZE = 50;
    private View loadingView, errorView;
    private ViewEmpty emptyView;
    private LinearLayout headerView = null;
    private TopBarView topBar;
    private ImageView soundToggle;
    private ImageView dndToggle;
    private ImageView allNoticeToggle;
    private TextView noticeCountText;
    /**
     * Count shown in the header; it is replaced by the server's notice_num on each follow-list
     * response and moved by one per row toggle from the adapter.
     */
    private int noticeCount = 0;

    /**
     * Tags passed to handleLoadFailure and handleListResult: the header tag replaces the list and
     * the footer tag appends to it.
     */
    private int headerRequestType = 0, footerRequestType = 1;
    /**
     * Mirrors the server's more flag; it starts true so the first footer refresh may request.
     */
    private boolean hasMore = true;
    /**
     * Set in onDestroy and checked by the follow-list callbacks, so responses arriving after
     * destruction touch no views.
     */
    private boolean destroyed = false;

    public static final int NOTIFY_REQUEST_CODE = 1001;
    private boolean systemNotifyEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startlivenotificationactivity_layout);
        // Sampled before the views are built so onResume can tell when the user has come back from
        // system settings with notifications turned on.
        systemNotifyEnabled = NotificationsUtils.isNotificationEnabled(AppEnv.getContext());
        // initData must run first because initViews attaches a listener to the adapter and sets it
        // on the list.
        initData();
        initViews();
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the screen returns to the foreground and onStop unregisters, so
        // the guard stops a second register call, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // systemNotifyEnabled is sampled in onCreate and set here once notifications are found
        // enabled, so this toast and event happen only once.
        if (!systemNotifyEnabled) {
            if (NotificationsUtils.isNotificationEnabled(AppEnv.getContext())) {
                systemNotifyEnabled = true;
                ToastUtils.showToast(AppEnv.getContext(), "系统通知已打开");
                EventAgentWrapper.onEvent(this, "push_new_pop_open");
            }
        }

    }

    private void initData() {
        auchorList = new ArrayList<AuchorBean>();
        auchorIds = new ArrayList<String>();
        adapter = new ListAdapterFocusForNotification(this, auchorList);
    }

    private void initViews() {
        // Inflated without a parent and added as a list header, so the toggles and the count
        // scroll with the rows.
        headerView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.list_item_focus_for_head, null);
        this.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        topBar = (TopBarView) this.findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.me_start_live_setting));

        noticeCountText = (TextView) headerView.findViewById(R.id.people_num_tv);
        dndToggle = (ImageView) headerView.findViewById(R.id.toggle_trouble);
        soundToggle = (ImageView) headerView.findViewById(R.id.sound_tips);
        allNoticeToggle = (ImageView) headerView.findViewById(R.id.all_toggle_trouble);

        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        this.findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView.setEmptyText(StringUtils.getString(R.string.have_no_follow));
        listView = (RefreshListView) this.findViewById(R.id.list_focus);
        listView.addHeaderView(headerView);
        // A row toggle moves the header count by one, for example 3 becomes 4 when one streamer is
        // switched on. If the adapter reports that system notifications are off, the settings
        // dialog opens instead.
        adapter.setNoticeChangeListener(new ListAdapterFocusForNotification.NoticeChangeListener() {

            @Override
            public void onNotificationDisabled() {
                showNoticeDialog();
            }

            @Override
            public void onNoticeChanged(boolean toBeOn) {
                if (toBeOn) {
                    noticeCount++;
                } else {
                    noticeCount--;
                }
                noticeCountText.setText(StringUtils.getString(R.string.me_start_live_notice_count, noticeCount));
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Only pull-down refresh is on at first; footer loading is enabled once a header result
        // arrives or updateFooterState runs.
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(false);

        // The three switches show the flags stored locally through UserUtils, not server state.
        if (UserUtils.isOptionDnd()) {
            dndToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            dndToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }

        if (UserUtils.isSettingSound()) {
            soundToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            soundToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }

        dndToggle.setOnClickListener(this);
        soundToggle.setOnClickListener(this);
        allNoticeToggle.setOnClickListener(this);

        if (UserUtils.isOptionNotice()) {
            allNoticeToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            allNoticeToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
    }

    private void loadFirstPage() {
        showLoadingState();
        nextOffset = 0;
        requestFollowList(nextOffset, PAGE_SIZE, true);
    }

    /**
     * Retry path from the error view's refresh button: unlike loadFirstPage it empties both lists
     * and redraws before requesting, so stale rows vanish while loading.
     */
    public void reloadList() {
        auchorList.clear();
        auchorIds.clear();
        showLoadingState();
        adapter.notifyDataSetChanged();
        nextOffset = 0;
        requestFollowList(nextOffset, PAGE_SIZE, true);
    }

    /**
     * @Description: 根据是否能加载下一页更新footer的状态
     */

    private void updateFooterState() {
        // Called only from handleLoadFailure when rows remain, so a failed page leaves footer
        // loading usable while more pages exist.
        if (hasMore) {
            listView.setFooterRefreshEnable(true);
            listView.setFooterRefreshNoMore(false);
        } else {
            listView.setFooterRefreshEnable(false);
            listView.setFooterRefreshNoMore(true);
        }
    }

    /**
     * The list stays visible in all four states so its header switches remain reachable; only the
     * count text and the overlay views change. The count is shown only in the list state.
     */
    private void showListState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        noticeCountText.setVisibility(View.VISIBLE);
    }

    private void showErrorState() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        noticeCountText.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        noticeCountText.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        noticeCountText.setVisibility(View.GONE);
    }

    @Override
    public void onHeaderRefresh() {
        // Rows are not cleared here; the old rows stay until the header result replaces them in
        // handleListResult.
        nextOffset = 0;
        requestFollowList(nextOffset, PAGE_SIZE, true);
    }

    @Override
    public void onFooterRefresh() {
        // Requests at the stored nextOffset; if that offset is still 0 the response is handled as
        // a header result.
        if (hasMore) {
            requestFollowList(nextOffset, PAGE_SIZE, true);
        } else {
            listView.setFooterRefreshFinish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean data) {
        if (isFinishing()) {
            return;
        }

        // Only events of type 32 are handled; a notice value of "Y" means the notice is on.
        if (data.type == 32) {
            handleNoticeChanged(data.errno, data.mUserId, TextUtils.equals("Y", data.notice), true);
        }
    }

    /**
     * A non-zero errno stops here, with a failure toast if asked. On success the set or unset
     * event is reported even for a uid that is not loaded, and then any matching loaded row is
     * updated.
     */
    private void handleNoticeChanged(int errno, String uid, boolean isNotice, boolean notifyToast) {
        if (errno != 0) {
            if (notifyToast)
                ToastUtils.showToast(getApplicationContext(), R.string.toast_operation_failed);
            return;
        }
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("uid", uid);

        if (isNotice) {
            EventAgentWrapper.onEvent(this, "showRemind_set", eventMap);
        } else {
            EventAgentWrapper.onEvent(this, "showRemind_unset", eventMap);
        }

        if (null == auchorIds || auchorIds.size() == 0) {
            return;
        }

        if (auchorIds.contains(uid)) {
            for (int i = 0; i < auchorList.size(); i++) {
                AuchorBean auchorBean = auchorList.get(i);
                // Only rows whose flag differs are changed, so a repeated event for the same state
                // causes no redraw.
                if (TextUtils.equals(auchorBean.uid, uid) && (auchorBean.notice != isNotice)) {
                    auchorBean.notice = isNotice;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Ends the matching refresh indicator, then shows the error view with its retry button when
     * nothing is loaded, or keeps the loaded rows visible.
     */
    private void handleLoadFailure(int requestType) {
        if (requestType == headerRequestType) {
            listView.setHeaderRefreshFinish(false);
        } else {
            listView.setFooterRefreshFinish();
        }
        if (adapter.getCount() == 0) {
            showErrorState();
        } else {
            showListState();
            updateFooterState();
        }
    }

    private void handleListResult(List<AuchorBean> rst, int requestType) {
        if (requestType == headerRequestType) {
            listView.setHeaderRefreshFinish(true);
        } else {
            listView.setFooterRefreshFinish();
        }
        // An empty page clears everything and shows the empty view when it was a header result or
        // nothing was loaded yet; an empty footer page keeps existing rows. While the server still
        // reports more, another page is requested at nextOffset.
        if (rst == null || rst.size() == 0) {
            if (auchorList.size() == 0 || requestType == headerRequestType) {
                auchorList.clear();
                auchorIds.clear();
                showEmptyState();
                adapter.notifyDataSetChanged();
            }
            if (!hasMore && requestType == footerRequestType) {
                listView.setFooterRefreshNoMore(true);
            }
            if (hasMore) {
                requestFollowList(nextOffset, PAGE_SIZE, true);
            }
            return;
        }
        // A header result replaces the whole list, rebuilding auchorIds from the new page.
        if (requestType == headerRequestType) {
            auchorList.clear();
            auchorIds.clear();
            for (int i = 0; i < rst.size(); i++) {
                auchorIds.add(rst.get(i).uid);
            }
            auchorList.addAll(rst);
            adapter.notifyDataSetChanged();
            listView.setFooterRefreshNoMore(!hasMore);
            listView.setFooterRefreshEnable(true);
        } else {
            // Footer pages append only unseen uids: with loaded ids [a, b] and a page [b, c], only
            // c is added and the adapter is redrawn once.
            boolean hasNew = false;
            for (int i = 0; i < rst.size(); i++) {
                AuchorBean bean = rst.get(i);
                if (!auchorIds.contains(bean.uid)) {
                    hasNew = true;
                    auchorIds.add(bean.uid);
                    auchorList.add(bean);
                }
            }
            listView.setFooterRefreshNoMore(!hasMore);
            if (hasNew) {
                adapter.notifyDataSetChanged();
            }
        }
        // Tops up short lists: if the first page yields 12 rows and more is true, a further 20 are
        // requested at nextOffset, repeating until 20 rows are shown or the server reports no
        // more.
        if (adapter.getCount() < 20 && hasMore) {
            requestFollowList(nextOffset, 20, true);
            return;
        }
    }

    public void onClickTopLeftListener(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call so any callback running afterwards sees the screen as
        // gone.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume, so UserBean events are not delivered while the
        // screen is stopped.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * With loadList false only the header count is refreshed and failures are ignored;
     * toggleAllNotice uses this after switching all notices on. Offline, a toast is shown and the
     * failure path runs as header or footer according to the offset.
     */
    public void requestFollowList(final int offset, final int num, final boolean loadList) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.game_net_error));
            if (offset == 0) {
                handleLoadFailure(headerRequestType);
            } else {
                handleLoadFailure(footerRequestType);
            }
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<FollowInfo>() {

            @Override
            public void onAsyncResponse(FollowInfo response) {
                handleAsyncFollowInfo(response);
            }

            @Override
            public void onResponse(FollowInfo response) {
                handleFollowInfo(response);
            }

            public void handleFollowInfo(FollowInfo rst) {
                if (destroyed || rst == null) {
                    return;
                }
                // The count-only path leaves the list, offset and more flag untouched.
                if (!loadList) {
                    noticeCount = Integer.parseInt(rst.notice_num);
                    noticeCountText.setText(StringUtils.getString(R.string.me_start_live_notice_count, noticeCount));
                } else {
                    // The offset and more flag are stored before handleListResult because that
                    // method reads both when deciding on follow-up requests.
                    nextOffset = rst.offset;
                    hasMore = rst.more;
                    showListState();
                    noticeCount = Integer.parseInt(rst.notice_num);
                    noticeCountText.setText(StringUtils.getString(R.string.me_start_live_notice_count, noticeCount));
                    // The captured request offset, not the new nextOffset, decides header versus
                    // footer handling.
                    if (offset == 0) {
                        handleListResult(rst.users, headerRequestType);
                    } else {
                        handleListResult(rst.users, footerRequestType);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FollowInfo errorResponse) {
                handleFollowFailure(error, errno, msg, errorResponse);
            }

            public void handleAsyncFollowInfo(FollowInfo rst) {
            }

            public void handleFollowFailure(HttpError error, int errno, String msg, FollowInfo rst) {
                if (destroyed) {
                    return;
                }
                if (loadList) {
                    if (offset == 0) {
                        handleLoadFailure(headerRequestType);
                    } else {
                        handleLoadFailure(footerRequestType);
                    }
                }
            }
        };
        // The offset and page size go as post parameters; num is PAGE_SIZE for normal pages and 20
        // for top-ups.
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.followingsUrl, listener);
        request.addPostParameter("offset", String.valueOf(offset));
        request.addPostParameter("num", String.valueOf(num));
        request.addPostParameter("simple", "1");
        HttpClient.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.all_toggle_trouble:
                //未开启系统通知的同时，也未获得过开播提醒权限
                if (!UserUtils.isOptionNotice()) {
                    if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
                        showNoticeDialog();
                        return;
                    }
                }
                toggleAllNotice();
                break;
            case R.id.refresh_btn:
                reloadList();
                break;

            case R.id.toggle_trouble:
                // Do-not-disturb is flipped locally and on screen first, then uploaded without
                // waiting for the server, unlike the all-notice switch.
                if (UserUtils.isOptionDnd()) {
                    UserUtils.setOptionDnd(false);
                    dndToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    EventAgentWrapper.onEvent(this, "notDisturb_unset");
                } else {
                    UserUtils.setOptionDnd(true);
                    dndToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    EventAgentWrapper.onEvent(this, "notDisturb_set");
                }
                uploadDndSetting();
                break;
            case R.id.sound_tips:
                // Sound is a local setting only; nothing is sent to the server.
                if (UserUtils.isSettingSound()) {
                    UserUtils.setSettingSound(false);
                    soundToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                } else {
                    UserUtils.setSettingSound(true);
                    soundToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                }
                break;
        }
    }

    /**
     * Sends option_dnd as Y or N together with the current timezone offset; no result is handled
     * here.
     */
    private void uploadDndSetting() {
        Map<String, String> profiles = new HashMap<String, String>();
        if (UserUtils.isOptionDnd()) {
            profiles.put("option_dnd", "Y");
        } else {
            profiles.put("option_dnd", "N");
        }
        profiles.put("timezone", getTimezoneOffset());
        UserNetHelper.updateProfiles(profiles);
    }

    /**
     * Offline, only a toast is shown. Otherwise the current flag decides the direction, and the
     * local flag and icon change only after the server answers with errno 0.
     */
    private void toggleAllNotice() {
        if (!HttpUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, R.string.network_disabled);
            return;
        }

        final boolean turnOff = UserUtils.isOptionNotice();
        Map<String, String> profiles = new HashMap<String, String>();
        if (turnOff) {
            profiles.put(UserUtils.optionNotice, "N");
        } else {
            profiles.put(UserUtils.optionNotice, "Y");
        }
        profiles.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {
                handleAsyncProfileResult(response);
            }

            @Override
            public void onResponse(BaseBean response) {
                handleProfileResult(response);
            }

            public void handleProfileResult(BaseBean rst) {
                if (isFinishing()) {
                    return;
                }
                if (rst == null) {
                    return;
                }
                if (rst.errno == 0) {
                    // Turning off zeroes the count at once; turning on re-fetches the count only,
                    // through requestFollowList with loadList false.
                    if (turnOff) {
                        UserUtils.setOptionNotice(false);
                        allNoticeToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                        noticeCountText.setText(StringUtils.getString(R.string.me_start_live_notice_count, 0));
                        noticeCount = 0;
                    } else {
                        UserUtils.setOptionNotice(true);
                        allNoticeToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                        requestFollowList(nextOffset, 20, false);
                    }
                    // Every loaded row is then marked with the new master state.
                    setAllNoticeState(!turnOff);
                } else {
                    ToastUtils.showToast(StartLiveNotificationActivity.this, "" + rst.errmsg);
                }
            }

            public void handleProfileFailure(HttpError error, int errno, String msg, BaseBean rst) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(StartLiveNotificationActivity.this, "" + msg);
                // A failed request shows the message, and errno 1104 for a logged-in user is also
                // passed to the auth handling.
                handleAuthError(errno);
            }

            public void handleAsyncProfileResult(BaseBean t) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean errorResponse) {
                handleProfileFailure(error, errno, msg, errorResponse);
            }

        };
        // The map is sent as one JSON string in the profiles parameter, for example the notice key
        // set to Y and timezone set to +8; a key that fails to serialise is skipped after printing
        // its stack trace.
        JSONObject jobj = new JSONObject();
        Iterator<Map.Entry<String, String>> iterator = profiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                jobj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.profileSyncUrl, listener);
        request.addPostParameter("profiles", jobj.toString());
        HttpClient.addRequest(request);
    }

    private void setAllNoticeState(boolean state) {
        // Nothing is done when no rows are loaded; otherwise every row gets the same flag and the
        // adapter is redrawn once.
        if (adapter == null || null == auchorList) {
            return;
        }
        if (auchorList.size() <= 0) {
            return;
        }
        for (int i = 0; i < auchorList.size(); i++) {
            auchorList.get(i).notice = state;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only errno 1104 for a logged-in user marks the session as needing authentication and hands
     * off to UserNetHelper. Other codes return false.
     */
    private boolean handleAuthError(int errno) {
        if (errno == 1104 && UserUtils.isLogin()) {
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserNetHelper.handleErrorCode(errno);
            return true;
        }
        return false;
    }

    private String getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // Integer division truncates to whole hours: 28800000 ms gives "+8", -18000000 gives "-5",
        // and 19800000 ms (5.5 h) gives "+5". The raw offset ignores daylight saving time.
        return String.format("%+d", tz.getRawOffset() / 1000 / 60 / 60);
    }

    @Override
    public void finish() {
        // Every way of closing, including the top-left back button, reports RESULT_OK to the
        // caller.
        this.setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Cancel only logs an event; OK logs and opens this app's settings page, and onResume then
     * detects whether notifications were enabled.
     */
    public void showNoticeDialog() {
        CustomDialogNew cdn = new CustomDialogNew(this);
        cdn.setContent("第一时间获得开播提醒、好友私信聊天等消息通知");
        cdn.setCancelText("下次再说");
        cdn.setOkText("立即开启");
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
                EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_click_no");
            }

            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_click");
                openAppSettings(StartLiveNotificationActivity.this);
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        cdn.show();
        EventAgentWrapper.onEvent(this, "push_new_pop_dispaly");
    }

    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the app-details screen with a package URI; API 8 and below target
        // the settings component with the package name as an extra. NEW_TASK lets a non-activity
        // context start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        context.startActivity(intent);
    }

}
