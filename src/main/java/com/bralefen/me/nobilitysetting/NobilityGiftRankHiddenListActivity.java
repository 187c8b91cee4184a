/*
 * Shows a paged list of gift-rank entries from the server's hidden-list endpoint, with
 * pull-to-refresh and load-more. onCreate builds the views and starts the first load. loadData
 * posts a request carrying the current offset; its listener parses a RankBean, stores the next
 * offset and the more-flag, and hands the rows to the adapter. At any moment exactly one of four
 * panels is visible (list, empty, loading or error), switched by the show methods either directly
 * or through messages sent to mHandler. The loading flag keeps at most one request in flight.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Bundle;
import android.os.Handler;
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
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NobilityGiftRankHiddenListActivity extends BaseActivity implements View.OnClickListener , WeakHandler.IHandler{

	/**
	 * Message codes that handleMessage dispatches on. Posting them through mHandler queues the
	 * view change instead of running it inside loadData.
	 */
	private static final int MSG_NETWORK_ERROR = 3201;
	private static final int MSG_SHOW_EMPTY = 3202;
	private static final int MSG_SHOW_LOADING = 3203;
	private static final int MSG_UPDATE_FOOTER=3204;

	private TopBarView topBar;
	private RefreshListView listView;
	private NobilityGiftRankHiddenListAdapter adapter;
	private View loadingView;
	private View errorView;

	/**
	 * Set just before a request is sent and cleared in both listener callbacks; while it is true,
	 * further loadData calls are dropped.
	 */
	private boolean loading;
	/**
	 * Paging cursor sent as the "offset" POST parameter and then replaced by the offset the server
	 * returns, so 0 means the first page.
	 */
	private int offset = 0;
	/**
	 * Set in onDestroy so that responses arriving later return before touching views.
	 */
	private boolean destroyed = false;
	private ViewEmpty emptyView = null;
	private boolean needRefresh = false;
	/**
	 * The "more" flag from the last parsed page; updateFooterState reads it to enable or disable
	 * load-more.
	 */
	private boolean hasMore = true;
	private Handler mHandler = new WeakHandler(this);

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_NETWORK_ERROR:
			ToastUtils.showToast(BaseApplication.getContext(), ImConst.NETWORK_UNAVAILABLE);
			// The full error panel appears only when nothing has loaded yet; otherwise the rows
			// stay and only the toast shows.
			if(adapter.getCount()==0){
				showErrorView();
			}
			break;
		case MSG_SHOW_EMPTY:
			showEmptyView();
			break;
		case MSG_SHOW_LOADING:
			showLoadingView();
			break;
		case MSG_UPDATE_FOOTER:
			updateFooterState();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nobilitygifthiddenlist);
		initView();
		// The initial load runs with offset 0, so it shows the loading panel.
		loadData(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			offset = 0;
		}
	}

	private void initView() {
		topBar = (TopBarView) findViewById(R.id.mywatchhistoryactivity_barlayout_activitytype);
		topBar.titleView.setText(StringUtils.getString(R.string.me_not_show_in_list));
		topBar.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.rightButton.setVisibility(View.GONE);

		emptyView = (ViewEmpty) findViewById(R.id.empty_view);
		emptyView.setEmptyText(StringUtils
				.getString(R.string.me_you_have_no_contribute));
		loadingView = findViewById(R.id.loading_view);
		errorView=findViewById(R.id.error_view);
		(findViewById(R.id.refresh_btn)).setOnClickListener(this);
		errorView.setVisibility(View.GONE);
		listView = (RefreshListView) findViewById(R.id.mywatchhistoryactivity_listview);
		listView.setHeaderRefreshEnable(true);
		// Load-more stays off until a response reports further pages through updateFooterState.
		listView.setFooterRefreshEnable(false);
		listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(true);
			}

			@Override
			public void onLoadMore() {
				loadData(false);
			}
		});
		adapter = new NobilityGiftRankHiddenListAdapter(this);
		listView.setAdapter(adapter);

	}

	private void loadData(final boolean isPullRefresh) {
		if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
			mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			return;
		}
		if (loading) {
			return;
		}
		loading = true;
		// With offset 0 the loading panel replaces the content. A pull refresh from a later page
		// resets offset to 0 so the first page is requested again, and the header spinner is the
		// only indicator shown.
		if (offset == 0) {
			mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
		} else if(isPullRefresh){
			offset=0;
		}
		// Keeps the offset this request was sent with, because the response overwrites the field
		// before showRank decides whether to replace or append.
		final int requestOffset = offset;
		JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

			@Override
			public void onResponse(JSONObject response) {
				if (destroyed) {
					return;
				}
				// Clears the in-flight flag and stops both refresh indicators on every response
				// that reaches this point, even when no rows follow.
				loading = false;
				listView.setFooterRefreshFinish();
				listView.setHeaderRefreshFinish(true);
				try {
					JSONObject json = response == null ? null : response.optJSONObject("data");
					if (json == null) {
						if (adapter.getCount() == 0) {
							showEmptyView();
						} else {
							showList();
						}
						return;
					}
					// A missing data object or an unparsable bean leaves the existing rows in
					// place; the empty panel appears only when the adapter holds nothing.
					RankBean rankBean = JSONUtils.fromJson(RankBean.class,json.toString());
					if (rankBean == null) {
						if (adapter.getCount() == 0) {
							showEmptyView();
						}
						return;
					}
					// Example: a request sent at offset 0 gets back offset 20 and three rows. The
					// replace flag is true because requestOffset is 0, so the adapter list is
					// reset, and the next load-more sends 20.
					offset = rankBean.offset;
					hasMore = rankBean.more;
					ArrayList<RankInfoBean> endList =rankBean.rank;
					if (endList != null && endList.size() > 0) {
						showRank(endList, isPullRefresh || requestOffset == 0);
						mHandler.sendEmptyMessage(MSG_UPDATE_FOOTER);
						showList();
					} else {
						// An empty page still posts the footer update, so a false more-flag turns
						// load-more off.
						LivingLog.log("savelive", "获取网络数据 is null");
						mHandler.sendEmptyMessage(MSG_UPDATE_FOOTER);
						if (adapter.getCount() <= 0) {
							showEmptyView();
						}
					}
				} catch (Throwable e) {
					// Parse errors are only logged; loading has already been cleared, so a later
					// load can run.
					LivingLog.log("devtester", "解析出错");
				}

			}

			@Override
			public void onAsyncResponse(JSONObject response) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String message,
					JSONObject response) {
				if (destroyed) {
					return;
				}
				listView.setHeaderRefreshFinish(true);
				loading = false;
				listView.setFooterRefreshFinish();
				// MSG_NETWORK_ERROR shows the generic toast, plus the error panel when the list is
				// empty; the server's own message, if any, is toasted too.
				mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				if(!TextUtils.isEmpty(message)){
					ToastUtils.showToast(BaseApplication.getContext(), message);
				}
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		  map.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.LASHOU.GIFT_RANK_HIDDEN_LIST,map);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		// This is the field value at send time, which equals requestOffset.
		request.addPostParameter("offset", (Object) String.valueOf(offset));
		HttpClient.addRequest(request);
	}

	private void showRank(ArrayList<RankInfoBean> ranks, boolean isPullRefresh) {
		if (ranks == null || ranks.size() <= 0) {
			return;
		}
		// Appends only when the newly stored offset is non-zero and the caller did not ask for a
		// replace; otherwise it replaces the rows and scrolls to the top. loadData passes true
		// whenever requestOffset is 0, so a first page always replaces.
		if (offset != 0&&!isPullRefresh) {
			adapter.setRanks(ranks, false);
		} else {
			adapter.setRanks(ranks, true);
			listView.setSelection(0);
		}
		showList();
		topBar.rightButton.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.refresh_btn:{
				// Retry from the error panel. Offset is unchanged, so after a first-page failure
				// it is still 0 and the loading panel shows again.
				loadData(false);
			}
			break;
		}
	}

	private void updateFooterState(){
		// Enable and the no-more state are set together so the footer matches the last page.
		if (hasMore) {
			listView.setFooterRefreshEnable(true);
			listView.setFooterRefreshNoMore(false);
		} else {
			listView.setFooterRefreshEnable(false);
			listView.setFooterRefreshNoMore(true);
		}
	}

	/**
	 * Each of the four show methods makes exactly one panel visible and hides the other three.
	 */
	private void showList() {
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
