/*
 * Shows the follower list of the current user, or of another user when the intent's uid names
 * someone else, fetched 50 at a time. requestFans builds the request and sends the reply to
 * onFansLoaded or handleLoadError. Offset 0 is treated as a refresh and any other offset as a
 * load-more. Each reply supplies nextOffset and hasMore, which drive the next page. fans and
 * fanUids are kept in step so pages can be deduplicated by uid and follow changes can find their
 * row. Follow results arrive on the user event bus, and results from the profile screen arrive
 * through onActivityResult.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansActivity extends BaseFragmentActivity implements
		android.view.View.OnClickListener,
		RefreshAbsListView.OnRefreshListener {

	/**
	 * 用户资料页的请求码
	 */
	public static final int REQUEST_CODE_PROFILE = 1002;

	/**
	 * Number of users requested per page.
	 */
	private static final int PAGE_SIZE = 50;

	private HttpTask requestTask;
	private TopBarView topBar;
	private View loadingView;
	private View errorView;
	private ViewEmpty emptyView;
	private RefreshListView fansListView = null;
	private View bottomLayout;
	private Button closeTipButton;
	private ListAdapterFans adapter = null;
	/**
	 * fans holds the rows the adapter shows; fanUids holds their uids in the same order for
	 * lookups and deduplication.
	 */
	private List<AuchorBean> fans = null;
	private List<String> fanUids = null;
	/**
	 * Offset for the next load-more, taken from the server's reply rather than computed from the
	 * list size.
	 */
	private int nextOffset = 0;
	private String userId;
	private boolean isSelf;

	/**
	 * 刷新
	 */
	private int REFRESH_TYPE = 0;
	/**
	 * 加载下一页
	 */
	private int LOAD_MORE_TYPE = 1;
	private boolean hasMore = true; // 是否还有下一页

	/**
	 * Set in onDestroy so callbacks from requests that still complete leave the views alone.
	 */
	private boolean destroyed = false;
	private boolean isRemindForbidden = false;
	/**
	 * Cleared by the close-tip button so later replies cannot show the bottom layout again.
	 */
	private boolean shouldShowBottomLayout = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers only once, guarding against a duplicate registration on the same bus.
		if (!EventBusManager.getInstance().getUserEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getUserEventBus().register(this);
		}

		if (getIntent() != null) {
			userId = getIntent().getStringExtra("uid");
		}
		// A missing uid, or the logged-in user's own uid, selects the own-fans endpoint and texts.
		if (TextUtils.isEmpty(userId)) {
			isSelf = true;
		} else {
			isSelf = TextUtils.equals(userId, UserUtils.getUserId());
		}
		setContentView(R.layout.activity_fans);

		initData();
		initViews();
		loadFirstPage();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 初始化各种数据
	 */
	private void initData() {
		// Must run before initViews, which hands this adapter to the list.
		fans = new ArrayList<AuchorBean>();
		fanUids = new ArrayList<String>();
		adapter = new ListAdapterFans(this, fans);
	}

	/**
	 * 初始化各种View
	 */
	private void initViews() {

		// For other users the title defaults to the "his" text and switches on gender F or M; any
		// other value keeps the default.
		topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
		if (isSelf) {
			topBar.titleView.setText(StringUtils.getString(R.string.payment_my_fans));
		} else {
			topBar.titleView.setText(StringUtils.getString(R.string.his_fans));
			if (getIntent() != null) {
				String sex = getIntent().getStringExtra("gender");
				if ("F".equalsIgnoreCase(sex)) {
					topBar.titleView.setText(StringUtils.getString(R.string.payment_her_fans));
				} else if ("M".equalsIgnoreCase(sex)) {
					topBar.titleView.setText(StringUtils.getString(R.string.his_fans));
				}
			}
		}

		loadingView = findViewById(R.id.loading_view);
		errorView = findViewById(R.id.error_view);
		findViewById(R.id.refresh_btn).setOnClickListener(this);

		emptyView = (ViewEmpty) findViewById(R.id.empty_view);
		closeTipButton = (Button) findViewById(R.id.btn_close_tip);
		closeTipButton.setOnClickListener(this);
		emptyView.setEmptyIcon(R.drawable.state_empty_nearby_person);
		if (isSelf) {
			emptyView.setEmptyText(StringUtils
					.getString(R.string.payment_you_no_fans));
		} else {
			emptyView.setEmptyText(StringUtils.getString(R.string.payment_ta_no_fans));
		}

		fansListView = (RefreshListView) findViewById(R.id.list_fans);

		fansListView.setAdapter(adapter);
		fansListView.setOnRefreshListener(this);
		fansListView.setHeaderRefreshEnable(true);
		// Footer loading stays off until requestFans turns it on.
		fansListView.setFooterRefreshEnable(false);

		bottomLayout = findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.GONE);

	}

	/**
	 * 加载第一页
	 */
	private void loadFirstPage() {
		// 第一页时，显示“正在加载”
		showLoadingView();
		// Starts from offset 0, so the reply is handled as a refresh.
		nextOffset = 0;
		requestFans(0, PAGE_SIZE, userId);
	}

	/**
	 * 刷新粉丝列表
	 */
	public void refreshFans() {
		// Unlike onRefresh, this empties the list and shows the loading view before the request,
		// so old rows disappear at once.
		fans.clear();
		fanUids.clear();
		showLoadingView();
		adapter.notifyDataSetChanged();
		nextOffset = 0;
		requestFans(0, PAGE_SIZE, userId);
	}

	/**
	 * 更新底部的View
	 */
	private void updateFooter() {
		// Called only after a failed load that still has rows, to bring the footer back in line
		// with hasMore.
		if (hasMore) {
			// 有下一页是显示“加载更多”
			fansListView.setFooterRefreshEnable(true);
			fansListView.setFooterRefreshNoMore(false);
		} else {
			// 没有下一页时，显示“没有更多数据”
			fansListView.setFooterRefreshEnable(false);
			fansListView.setFooterRefreshNoMore(true);
		}

	}

	private void showListView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		fansListView.setVisibility(View.VISIBLE);
	}

	private void showErrorView() {
		loadingView.setVisibility(View.GONE);
		fansListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	private void showLoadingView() {
		fansListView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void showEmptyView() {
		fansListView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh keeps the current rows visible until the reply replaces them.
		nextOffset = 0;
		requestFans(0, PAGE_SIZE, userId);
	}

	@Override
	public void onLoadMore() {
		// hasMore comes from the last reply; when there are no more pages, the footer spinner is
		// just stopped.
		if (hasMore) {
			requestFans(nextOffset, PAGE_SIZE, userId);
		} else {
			fansListView.setFooterRefreshFinish();
		}
	}

	/**
	 * 事件响应
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		// 当activity 正在结束的时候 返回
		if (isFinishing()) {
			return;
		}
		// Type 3 is a follow and 4 an unfollow. A failed follow seen on screen shows the server's
		// message, or a generic one if that is empty. Otherwise updateFollowState applies it, and
		// for a failure off screen it just returns.
		switch (bean.type) {
		case 3: // 关注
			if (bean.errno != 0 && isActivityVisible()) {
				if (TextUtils.isEmpty(bean.errmsg)) {
					ToastUtils.showToastRes(this, R.string.toast_operation_failed);
				} else {
					ToastUtils.showToast(this, bean.errmsg);
				}
			} else {
				updateFollowState(bean.errno, bean.mUserId, true, true);
			}
			break;
		case 4: // 取消关注
			// Unfollow failures go to updateFollowState, which shows the generic failure toast
			// when the screen is visible.
			updateFollowState(bean.errno, bean.mUserId, false, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新关注状态
	 */
	private void updateFollowState(int errno, String uid, boolean focused,
			boolean showtoast) {

		// Errors return before any row changes. onActivityResult passes showtoast false, so
		// profile results show no toast.
		if (errno != 0) {
			if (showtoast && isActivityVisible()) {
				ToastUtils.showToastRes(getApplicationContext(),
						R.string.toast_operation_failed);
			}
			return;
		}
		if (showtoast && isActivityVisible()) {
			if (focused) {
				ToastUtils.showToastRes(getApplicationContext(),
						R.string.toast_focus_success);
			} else {
				ToastUtils.showToastRes(getApplicationContext(),
						R.string.toast_focus_cancel_success);
			}
		}
		if (fanUids == null || fanUids.size() == 0) {
			return;
		}
		// Only the first row with this uid is changed, and the adapter is notified only if the
		// state actually changed.
		if (fanUids.contains(uid)) {
			for (int i = 0; i < fans.size(); i++) {
				AuchorBean fan = fans.get(i);
				if (TextUtils.equals(fan.uid, uid)) {
					if (fan.followed != focused) {
						fan.followed = focused;
						adapter.notifyDataSetChanged();
					}
					return;
				}
			}
		}

	}

	/**
	 * 获取粉丝列表出错
	 */
	private void handleLoadError(int requestType) {

		// Ends whichever spinner started the request: the header for offset 0, the footer
		// otherwise.
		if (requestType == REFRESH_TYPE) {
			fansListView.setHeaderRefreshFinish(false);
		} else {
			fansListView.setFooterRefreshFinish();
		}

		// With no rows, the full error view replaces the list; with rows, the list stays and the
		// footer is reset.
		if (adapter.getCount() == 0) {
			// 如果原来没有数据，显示 errorView
			showErrorView();
		} else {
			// 如果原来有数据，初始化footer
			showListView();
			updateFooter();
		}
	}

	/**
	 * 粉丝列表返回成功
	 */
	private void onFansLoaded(List<AuchorBean> newFans, int requestType) {
		// hasMore and nextOffset were already set from this reply before this runs.
		if (requestType == REFRESH_TYPE) {
			fansListView.setHeaderRefreshFinish(true);
		} else {
			fansListView.setFooterRefreshFinish();
		}

		if (newFans != null && newFans.size() != 0) {
			// 有数据
			if (requestType == REFRESH_TYPE) {
				// 刷新动作
				fans.clear();
				fanUids.clear();
				for (int i = 0; i < newFans.size(); i++) {
					fanUids.add(newFans.get(i).uid);
				}
				fans.addAll(newFans);
				adapter.notifyDataSetChanged();
				fansListView.setFooterRefreshNoMore(!hasMore);
				fansListView.setFooterRefreshEnable(true);

			} else {
				// 加载更多动作
				boolean hasCell = false;
				// Load-more skips users whose uid is already listed, so overlapping pages do not
				// duplicate rows.
				for (int i = 0; i < newFans.size(); i++) {
					AuchorBean fan = newFans.get(i);
					if (!fanUids.contains(fan.uid)) {
						fanUids.add(fan.uid);
						fans.add(fan);
						hasCell = true;
					}
				}
				fansListView.setFooterRefreshNoMore(!hasMore);
				if (hasCell) {
					adapter.notifyDataSetChanged();
				}
			}
			// Keeps fetching while fewer than 20 rows show and more exist. Example: a first page
			// of 12 users with more=true triggers another request at nextOffset, continuing until
			// 20 rows or no more pages.
			if ((adapter.getCount()) < 20 && hasMore) {
				requestFans(nextOffset, PAGE_SIZE, userId);
			}
		} else {
			// 没有数据
			// 如果是新刷新，说明列表的确是没数据
			if (fans.size() == 0 || requestType == REFRESH_TYPE) {
				// An empty refresh, or an empty reply while nothing is listed, shows the empty
				// view.
				fans.clear();
				fanUids.clear();
				showEmptyView();
				adapter.notifyDataSetChanged();
			}
			if (hasMore == false && requestType == LOAD_MORE_TYPE) {
				fansListView.setFooterRefreshNoMore(true);
			}

			// An empty page with more still available goes straight to the next page, so requests
			// can chain until a non-empty page arrives or more is false.
			if (hasMore) {
				requestFans(nextOffset, PAGE_SIZE, userId);
			}
		}
	}

	public void onClickTopLeftListener(View v) {
		// 返回
		finish();
	}

	@Override
	protected void onDestroy() {
		// Set before cancelling so a callback from a request still in flight returns early; only
		// the latest requestTask is cancelled.
		destroyed = true;
		if (requestTask != null) {
			requestTask.cancel();
		}
		super.onDestroy();

		if (EventBusManager.getInstance().getUserEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getUserEventBus().unregister(this);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PROFILE && resultCode == RESULT_OK
				&& data != null) {
			// 返回后，更新关注状态
			boolean focused = data.getBooleanExtra("focused", false);
			// The profile screen returns the uid and whether it is now followed; the matching row
			// updates without a toast.
			String uid = data.getStringExtra("uid");
			if (TextUtils.isEmpty(uid)) {
				return;
			}
			updateFollowState(0, uid, focused, false);

		}
		// Request 2001 returning RESULT_OK reloads the whole list from the first page.
		if (requestCode == 2001
				&& resultCode == RESULT_OK) {
			refreshFans();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void requestFans(final int offset, int num, String uid) {
		// The footer is enabled on every request; the reply then sets its no-more state.
		fansListView.setFooterRefreshEnable(true);
		ModelRequestListener<FollowInfo> requestListener = new ModelRequestListener<FollowInfo>() {

			@Override
			public void onAsyncResponse(FollowInfo responseObject) {

			}

			@Override
			public void onResponse(FollowInfo returnObject) {
				if (destroyed) {
					return;
				}
				// Paging state is stored before onFansLoaded, which reads hasMore and requests
				// nextOffset.
				nextOffset = returnObject.offset;
				hasMore = returnObject.more;
				// The bottom layout is shown only here; a later reply with the flag false does not
				// hide it again.
				if (returnObject.is_remind_forbidden) {
					isRemindForbidden = returnObject.is_remind_forbidden;
					if (shouldShowBottomLayout) {
						bottomLayout.setVisibility(isRemindForbidden ? View.VISIBLE : View.GONE);
					}
				}
				showListView();
				// offset is final and captured, so each reply is classed by the offset it asked
				// for, not by the current nextOffset.
				if (offset == 0) {
					onFansLoaded(returnObject.users, REFRESH_TYPE);
				} else {
					onFansLoaded(returnObject.users, LOAD_MORE_TYPE);
				}

			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					FollowInfo rt) {
				if (destroyed) {
					return;
				}
				if (offset == 0) {
					handleLoadError(REFRESH_TYPE);
				} else {
					handleLoadError(LOAD_MORE_TYPE);
				}
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offset", String.valueOf(offset));
		params.put("num", String.valueOf(num));
		// The own list uses followersUrl with no uid; another user's list uses userFollowersUrl
		// and sends the uid.
		if (isSelf) {
			LivingLog.log("http", "uid1=" + uid);
			ModelRequest request = new ModelRequest<FollowInfo>(1,
					HttpConstant.Login.followersUrl, requestListener);
			request.setParams(params);
			// Only the newest task is kept, so onDestroy can cancel just that one.
			requestTask = HttpClient.addRequest(request);
		} else {
			LivingLog.log("http", "ui2=" + uid);
			params.put("uid", uid);
			ModelRequest request = new ModelRequest<FollowInfo>(1,
					HttpConstant.Login.userFollowersUrl, requestListener);
			request.setParams(params);
			requestTask = HttpClient.addRequest(request);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_btn:
			refreshFans();
			break;
		case R.id.btn_close_tip:
			bottomLayout.setVisibility(View.GONE);
			// Closing the tip hides the layout for the rest of this activity's life.
			shouldShowBottomLayout = false;
			break;
		}
	}

	@Override
	public void finish() {
		// Every exit, including onClickTopLeftListener, reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}

}
