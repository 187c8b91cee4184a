/*
 * Shows a scrollable, paged list of moments for the id passed in the "relateid" extra, with a
 * header row for the publishing user and an optional tail row once no more pages remain. onCreate
 * wires the views and starts the first page with offset "0"; loadMoments sends the request, and
 * its listener writes back the shared offset, more, items and loading fields that the footer
 * load-more and pull-to-refresh listeners read before requesting again. The adapter reads relateId
 * and offset back through the callback interface, and UserBean events from the main bus update the
 * header's followed flag.
 */
package com.bralefen.moment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentFootBean;
import com.bralefen.moment.bean.MomentHeadBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers on the main event bus in onCreate and unregisters in onDestroy, so the UserBean
 * subscriber only fires while the screen exists.
 */
public class MomentActivity extends BaseActivity implements View.OnClickListener,MomentAdapter.MomentsAapterCallback {

	public static final String SHOW_MOMENT_FOOTER = "showMomentFooter";

	private TopBarView topBar;
	private RefreshListView listView;
	private MomentAdapter adapter;
	//加载状态
	private View loadingView;
	//错误页面
	private View errorView;
	//空数据页面
	private ViewEmpty emptyView;
	//下拉刷新控件
	private SwipeRefreshLayout swipeRefreshLayout;
	//参数
	private String relateId,offset = "0";
	/**
	 * 1 means the server reported further pages; footer load-more only requests when this is 1.
	 */
	private int more = 0;
	/**
	 * One list object is kept and appended to across pages, then handed to the adapter, which
	 * holds the same reference.
	 */
	private ArrayList<MomentItemBean> items = new ArrayList<MomentItemBean>();
	private MomentHeadBean headBean;
	private MomentFootBean footBean;
	//是否在加载中
	private boolean loading = false;
	//是否显示尾巴
	private boolean showFooter = true;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_activity);

		// Missing or unreadable extras are swallowed here; a missing relateId is caught by the
		// check below instead.
		try {
			Intent intent = getIntent();
			relateId = intent.getStringExtra("relateid");
			showFooter = intent.getBooleanExtra(SHOW_MOMENT_FOOTER, showFooter);
			from = intent.getStringExtra("from");
		} catch (Exception e) {
		}
		// Without a relateId no request can be built, so the screen closes before any view is
		// touched.
		if(TextUtils.isEmpty(relateId)){
			finish();
			return;
		}
		topBar = (TopBarView) findViewById(R.id.moment_top_bar);
		//设置返回按钮的图标
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector,0,0,0);
		//设置topbar的透明度
		topBar.getBackground().setAlpha(0);
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector,0,0,0);
		topBar.rightButton.setVisibility(View.GONE);
		topBar.titleView.setText(StringUtils.getString(R.string.moment_wonderful_moment));
		topBar.titleView.setTextColor(Color.WHITE);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_background_color);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
		loadingView = findViewById(R.id.loading_view);
		errorView = findViewById(R.id.error_view);
		errorView.setOnClickListener(this);
		errorView.setVisibility(View.GONE);
		emptyView = (ViewEmpty) findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		listView = (RefreshListView) findViewById(R.id.listview);
		listView.setHeaderRefreshEnable(false);
		listView.setFooterRefreshEnable(true);
		listView.setFootLoadingText("");
		listView.setOnMyScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only while the header row is near the top: the bar fades in as the header's
				// bottom edge scrolls up.
				if(firstVisibleItem<2){
					View firstView = listView.getChildAt(0);
					if (firstView==null) return;
					int first = firstView.getBottom();
					int height = firstView.getHeight();
					int top_bar_height = topBar.getHeight();
					// Once the header's bottom edge is above the bar's bottom but still on screen,
					// the bar goes fully opaque with dark title and back icon.
					if(first<top_bar_height&&first>0){
						//topbar显示，列表的第一个view全部不可见时
						topBar.getBackground().setAlpha(255);
						topBar.titleView.setTextColor(getResources().getColor(R.color.black));
						topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector_black,0,0,0);
					}else{
						int top = 0,alpha = 0;
						if(height!=0){
							// Alpha grows with how far the header has scrolled off: with height
							// 300 and bottom 150, top is 150 and alpha is 255 * 150 / 300 = 127;
							// it is capped at 255.
							top = Math.abs(height-first);
							alpha = 255 * top / height;
							topBar.titleView.setTextColor(getResources().getColor(R.color.white));
							topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector,0,0,0);
							if(alpha>255) alpha = 255;
						}
						topBar.getBackground().setAlpha(alpha);
					}
				}
			}
		});
		listView.setOnRefreshListener(listRefreshListener);
		adapter = new MomentAdapter(this,from);
		adapter.setCallback(this);
		listView.setAdapter(adapter);
		// Checked first so a second register call does not happen for the same instance.
		if(!EventBusManager.getInstance().getMainBus().isRegistered(this)){
			EventBusManager.getInstance().getMainBus().register(this);
		}
		loadingView.setVisibility(View.VISIBLE);
		// The notify-bus post below is paired with a second post in onDestroy.
		loadMoments(offset);
		//通知已进入该界面
		EventBusManager.getInstance().getNotifyBus().post(7001);
	}

	/**
	 * 加载列表数据
	 */
	private void loadMoments(final String requestOffset){
		ModelRequestListener<MomentBean> listener = new ModelRequestListener<MomentBean>() {
			@Override
			public void onAsyncResponse(MomentBean momentBean) {

			}

			@Override
			public void onFailure(HttpError error, int serverCode, String resultCode, MomentBean momentBean) {
				handleFailure(error,serverCode,resultCode,momentBean);
			}

			@Override
			public void onResponse(MomentBean momentBean) {
				handleResponse(momentBean);
			}

			// requestOffset is the offset this request was sent with, so "0" here means the
			// response belongs to a first page or a refresh, whatever the shared offset field
			// holds now.
			public void handleResponse(MomentBean momentBean){
				loading = false;
				listView.setFooterRefreshFinish();
				listView.setHeaderRefreshFinish(true);
				loadingView.setVisibility(View.GONE);
				// A null body on the first page is shown as the error view; on later pages it is
				// ignored and the list keeps what it has.
				if(null==momentBean){
					if(TextUtils.equals("0",requestOffset)){
						handleFailure(new HttpError("数据为空"),-1,"",null);
					}
					return;
				}
				// The server's offset replaces the local one and is what the next load-more
				// request sends.
				offset = momentBean.offset;
				more = momentBean.more;
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshLayout.setRefreshing(false);
				}
				if(null!=momentBean.head&&null!=momentBean.head.userInfo){
					headBean = momentBean.head;
					adapter.setHeadBean(momentBean.head);
				}
				if(null!=momentBean.list){
					// A first-page response replaces the list instead of appending, so refresh
					// does not duplicate rows.
					if(TextUtils.equals("0",requestOffset)){
						items.clear();
					}
					items.addAll(momentBean.list);
					adapter.setItems(items);
				}else if(null==momentBean.list&&TextUtils.equals("0",requestOffset)){
					items.clear();
					adapter.setItems(items);
				}
				if(more==1){
					listView.setFooterRefreshEnable(true);
					listView.setFooterRefreshNoMore(false);
					listView.setFootLoadingText(StringUtils.getString(R.string.text_loading));
				}else{
					// The tail row is only set on the last page, and only if it has a positive
					// duration and the caller allowed footers.
					if(null!=momentBean.tail&&momentBean.tail.duration>0&&showFooter){
						footBean = momentBean.tail;
						adapter.setFootBean(footBean);
					}
					listView.setFooterRefreshNoMore(true);
					listView.setFooterRefreshEnable(false);
				}
				adapter.notifyDataSetChanged();
				if(listView.getVisibility()!=View.VISIBLE) listView.setVisibility(View.VISIBLE);
			}

			public void handleFailure(HttpError error, int serverCode, String resultCode, MomentBean momentBean){
				loading = false;
				listView.setFooterRefreshFinish();
				loadingView.setVisibility(View.GONE);
				// Failures on later pages only stop the footer spinner; only a failed first page
				// swaps the list for the error view.
				if(TextUtils.equals("0",requestOffset)){
					listView.setHeaderRefreshFinish(false);
					listView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.GONE);

					if(swipeRefreshLayout.isRefreshing()){
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			}
		};
		ModelRequest request = new ModelRequest(HttpConstant.FEED.MOMENTS,listener);
		request.addGetParameter("relateid",relateId);
		request.addGetParameter("offset",String.valueOf(requestOffset));
		HttpClient.addRequest(request);
		// Set after queuing; both refresh listeners skip new requests while this is true, and both
		// response paths clear it.
		loading = true;
	}

	private RefreshAbsListView.OnRefreshListener listRefreshListener = new RefreshAbsListView.OnRefreshListener() {

		@Override
		public void headerRefresh() {

		}

		@Override
		public void footerRefresh() {
			// 如果正在加载，直接返回；加载更多
			if (loading) {
				return;
			}
			// With more not equal to 1 the footer pull does nothing, which is how paging stops.
			if(more==1)
				loadMoments(offset);

		}
	};

	/**
	 * 下拉刷新监听器
	 */
	private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The refresh runs one second later; if a request is still loading then, the spinner
			// is just stopped and nothing is sent.
			swipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loading) {
						swipeRefreshLayout.setRefreshing(false);
						return;
					}
					offset = "0";
					loadMoments(offset);
				}
			}, 1000);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.error_view:
			reload();
			break;

		default:
			break;
		}

	}

	/**
	 * Retry from the error view: clears the shared paging state and list, then loads the first
	 * page again.
	 */
	private void reload() {
		listView.setVisibility(View.GONE);
		offset = "0";
		//重载，重新知道可以显示加载更多
		more = 1;
		footBean = null;
		items.clear();
		// The tail row is cleared in the adapter only when footers are enabled.
		if(showFooter) adapter.setFootBean(footBean);
		loadingView.setVisibility(View.VISIBLE);
		loadMoments(offset);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean user) {
		// Only UserBean events with type 3 are handled; a zero errno marks the header user as
		// followed and redraws the list.
		if(user.type==3){
			if(user.errno!=0){
				if(TextUtils.isEmpty(user.errmsg))
					ToastUtils.showToast(MomentActivity.this, R.string.toast_operation_failed);
				else
					ToastUtils.showToast(MomentActivity.this, user.errmsg);
			}else{
				if(null!=headBean&&null!=headBean.userInfo){
					headBean.userInfo.followed = true;
					adapter.setHeadBean(headBean);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Posted before super.onDestroy, as the counterpart of the post in onCreate.
		EventBusManager.getInstance().getNotifyBus().post(7002);
		super.onDestroy();
		if(EventBusManager.getInstance().getMainBus().isRegistered(this)){
			EventBusManager.getInstance().getMainBus().unregister(this);
		}
	}

	/**
	 * Read by the adapter when it opens a video, together with the current offset.
	 */
	@Override
	public String getRelateId() {
		return relateId;
	}

	@Override
	public String getOffset() {
		return offset;
	}


}
