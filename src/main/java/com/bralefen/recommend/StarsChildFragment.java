/*
 * Shows a paged, pull-to-refresh list of star users in a RefreshListView backed by one items list.
 * The list mixes marker rows (header, empty, no more, section header) with user rows of type 3.
 * requestStars sends an offset; an offset of 0 is handled as a header refresh, and any other
 * offset as load-more. The response goes either to handleResult or to showRequestError. The next
 * offset comes from the server. userIds holds the uids of shown rows; load-more uses it to skip
 * duplicates and onFollowChanged uses it to find rows. The destroyed flag drops any response that
 * arrives after the view is destroyed.
 */
package com.bralefen.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.main.TabFragListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.recommend.beans.StarInfo;
import com.bralefen.recommend.beans.StarItemBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StarsChildFragment extends Fragment implements
		TabFragListener, ErrorReloadInterface, RefreshAbsListView.OnRefreshListener  {

	private static final String TAG = "StarsChildFragment";

	private RefreshListView listView = null;
	private ListAdapterStars adapter = null;

	private String style = null;

	/**
	 * Handed to the adapter when the adapter is created. After initItems the list is only cleared
	 * and refilled in place, never reassigned.
	 */
	private List<ItemDataStar> items = null;
	/**
	 * Uids of the user rows now in items. Load-more uses it to skip duplicates and onFollowChanged
	 * uses it as a quick membership check.
	 */
	private Set<String> userIds = null;
	/**
	 * Start of the next page. It is reset to 0 for a full reload and otherwise overwritten by the
	 * server's offset.
	 */
	private int offset = 0;

	public static final int PAGE_SIZE = 1000;

	private boolean isTodayHotUser = false;

	/**
	 * Set to false once a page adds no new rows; while false, onFooterRefresh only stops the
	 * footer spinner.
	 */
	private boolean hasMore = true;

	/**
	 * Set when the view is destroyed and reset in onViewCreated. Responses that arrive while it is
	 * true are ignored.
	 */
	private boolean destroyed = false;

	/**
	 * These marker rows are created once in initItems. The empty-state checks look for them with
	 * contains.
	 */
	private ItemDataStar headerItem = null;
	private ItemDataStar noMoreItem = null;
	private ItemDataStar emptyItem = null;

	/**
	 * Time of the previous pull, in milliseconds, used to show how long ago the last refresh
	 * happened.
	 */
	private long lastRefreshTime;

	/** Returns a new instance of this fragment */
	public static StarsChildFragment newInstance(String style,
												 boolean isTodayHotUser) {
		StarsChildFragment fragment = new StarsChildFragment();
		Bundle args = new Bundle();
		args.putString("style", style);
		args.putBoolean("isTodayHotUser", isTodayHotUser);
		fragment.setArguments(args);
		return fragment;
	}

	/** default constructor no parameters */
	public StarsChildFragment() {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A list holding nothing or only the header is reloaded from scratch; otherwise the footer
		// state is restored from hasMore. This relies on onViewCreated having already created the
		// adapter.
		if (items.size() == 0 || (items.size() == 1 && items.contains(headerItem))) {
			resetList();
		} else {
			listView.setFooterRefreshNoMore(hasMore == false);
			listView.setFooterRefreshEnable(true);
		}
		FragmentActivity activity = getActivity();
		// The hosting activity receives the list's scroll events when it implements
		// OnScrollListener.
		if (activity instanceof AbsListView.OnScrollListener) {
			listView.setOnMyScrollListener((AbsListView.OnScrollListener) activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must come from newInstance; getArguments is used without a null check.
		Bundle args = getArguments();
		style = args.getString("style");
		isTodayHotUser = args.getBoolean("isTodayHotUser");

		// items and userIds are created in onCreate rather than with the view, so their contents
		// survive when the view is recreated.
		initItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		listView = new RefreshListView(getActivity());
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnRefreshListener(this);
		listView.setHeaderShowTips(true);
		listView.setSelector(android.R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		// Load-more stays off until data arrives or onActivityCreated enables it.
		listView.setFooterRefreshEnable(false);

		lastRefreshTime = System.currentTimeMillis();
		listView.setFirstPullCallBackInterface(new RefreshAbsListView.FirstPullCallBackInterface() {
			@Override
			public void action() {
				long curTime = System.currentTimeMillis();
				// The times are converted from milliseconds to seconds for formatting. curTime is
				// then stored so that the next pull measures from this one.
				String updateTime = TimeUtils.formatRelativeSeconds(lastRefreshTime / 1000, curTime / 1000);
				lastRefreshTime = curTime;
				listView.getRefreshTimeView().setText(updateTime);
			}
		});
		return listView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Created only once, so a recreated view reuses the same adapter over the same items list.
		if (adapter == null) {
			adapter = new ListAdapterStars(this, getActivity(), items);
		}
		adapter.setErrorReloadListener(this);
		listView.setAdapter(adapter);
		destroyed = false;
	}

	private void initItems() {
		headerItem = new ItemDataStar(0);
		noMoreItem = new ItemDataStar(2);
		emptyItem = new ItemDataStar(1);
		items = new ArrayList<>();
		userIds = new HashSet<>();
	}

	/**
	 * Shows only the header row, then requests the first page; onRefresh runs the same steps.
	 */
	private void resetList() {
		items.clear();
		userIds.clear();
		items.add(headerItem);
		adapter.notifyDataSetChanged();
		offset = 0;
		requestStars(offset);
	}

	@Override
	public void onRefresh() {
		items.clear();
		userIds.clear();
		items.add(headerItem);
		adapter.notifyDataSetChanged();
		offset =0;
		requestStars(offset);
	}

	@Override
	public void onHeaderRefresh() {
		offset = 0;
		requestStars(offset);
	}

	@Override
	public void onFooterRefresh() {
		if (hasMore) {
			requestStars(offset);
		} else {
			listView.setFooterRefreshFinish();
		}
	}

	@Override
	public void setTabSelected(boolean selected) {
		// Any call, whether selected is true or false, triggers an automatic refresh.
		onTabRefresh();
	}

	@Override
	public void setTabVisible(boolean visible) {
	}

	@Override
	public void onTabRefresh() {
		if(listView != null) {
			listView.autoRefresh();
		}
	}

	@Override
	public int getTabPosition() {
		if (adapter != null) {
			return adapter.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public void onTabHidden() {
	}

	@Override
	public void onTabShown() {
	}

	/**
	 * The parameter shadows the field and decides the request type. For example, 0 gives a header
	 * refresh (10020) and 10 gives load-more (10021). The field itself is updated only from a
	 * successful response.
	 */
	private void requestStars(final int offset){
		ModelRequestListener<StarInfo> listener = new ModelRequestListener<StarInfo>() {
			@Override
			public void onAsyncResponse(StarInfo starInfo) {
			}

			@Override
			public void onFailure(HttpError error, int errorCode, String errorMessage, StarInfo starInfo) {
				handleFailure(error, errorCode, errorMessage, starInfo);
			}

			@Override
			public void onResponse(StarInfo starInfo) {
				handleSuccess(starInfo);
			}

			public void handleSuccess(StarInfo starInfo){
				if (destroyed) {
					return;
				}
				LivingLog.e("stars-hj", "onSuccess: " + starInfo.data());
				// 10020: 头部刷新, 10021: 加载更多
				int requestType = offset == 0 ? 10020 : 10021;
				// A non-zero errno takes the same error path as a network failure.
				if (starInfo.errno() == 0) {
					// The server's offset becomes the start of the next page request.
					StarsChildFragment.this.offset = starInfo.offset;
					handleResult(starInfo.list, requestType);
				} else {
					showRequestError(requestType);
				}
			}

			public void handleFailure(HttpError error, int errorCode, String errorMessage, StarInfo starInfo){
				if (destroyed) {
					return;
				}
				int requestType = offset == 0 ? 10020 : 10021;
				showRequestError(requestType);
			}
		};

		ModelAdapterRequest<StarInfo> request = new ModelAdapterRequest<>(1,
				HttpConstant.STAR.LIST, listener);
		request.setParser(new StarInfo.StarInfoParser());
		// Each request asks for 10 users from the given offset, with livenum set to 3.
		request.addParam("offset", String.valueOf(offset));
		request.addParam("num", String.valueOf(10));
		request.addParam("livenum", String.valueOf(3));

		HttpClient.addRequest(request);
	}

	@Override
	public void onDestroyView() {
		// Set before super so that callbacks arriving during teardown are already ignored.
		destroyed = true;
		super.onDestroyView();
	}

	public void onFollowChanged(int errno, String uid, boolean follow,
								boolean show) {
		// Nothing happens while no user rows are loaded. Toasts appear only when show is true and
		// the fragment is attached.
		if (userIds != null && userIds.size() != 0) {
			if (errno == 0) {
				if (show && getActivity() != null) {
					ToastUtils.showToast(getActivity(),
									R.string.toast_operation_failed);
				}
				return;
			}
			if (show && getActivity() != null) {
				if (follow) {
					ToastUtils.showToast(getActivity(), R.string.toast_focus_success);
				} else {
					ToastUtils.showToast(getActivity(), R.string.toast_focus_cancel_success);
				}
			}
			// Only the first user row with a matching uid is updated, and only if its state
			// changes. For example, followed=false with 10 followers and follow=true becomes
			// followed=true with 11 followers.
			if (userIds.contains(uid)) {
				for (int i = 0; i < items.size(); i++) {
					ItemDataStar item = items.get(i);
					if (item.type == 3) {
						AuchorBean bean = item.starItemBean.user;
						if (TextUtils.equals(bean.uid, uid)) {
							if (bean.followed != follow) {
								bean.followed = follow;
								if (follow) {
									bean.followers++;
								} else {
									bean.followers--;
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							break;
						}
					}
				}
			}
		}
	}

	private void showRequestError(int requestType) {
		// 一次性完成头部刷新，显示加载失败
		if (requestType == 10020) {
			// Passing false ends the header refresh as a failure. A failed load-more just stops
			// the footer.
			listView.setHeaderRefreshFinish(false);
		} else {
			listView.setFooterRefreshFinish();
		}
		// 空列表
		if (items.size() == 1
				&& (items.contains(headerItem) || items.contains(emptyItem) || items.contains(noMoreItem))) {
			items.clear();
			items.add(noMoreItem);
			adapter.notifyDataSetChanged();
		}
	}

	private void handleResult(List<StarItemBean> list, int requestType){
		if(requestType == 10020){
			listView.setHeaderRefreshFinish(true);
		} else {
			listView.setFooterRefreshFinish();
		}
		// An empty page on load-more only turns off hasMore. An empty page on a header refresh
		// resets the list to the empty row and disables load-more.
		if (list == null || list.size() == 0) {
			// 空列表
			if (items.size() == 1
					&& (items.contains(headerItem) || items.contains(emptyItem) || items.contains(noMoreItem))) {
				items.clear();
				userIds.clear();
				items.add(emptyItem);
				adapter.notifyDataSetChanged();
			}
			// 没有数据
			if (requestType == 10021) {
				hasMore = false;
				listView.setFooterRefreshNoMore(true);
			}else if(requestType == 10020){
				items.clear();
				userIds.clear();
				items.add(emptyItem);
				adapter.notifyDataSetChanged();
				hasMore = false;
				listView.setFooterRefreshEnable(false);
				listView.setFooterRefreshNoMore(true);
			}
			return;
		}
		// A header refresh builds the new rows in temporary collections: a type 4 section header
		// first, then user rows, skipping entries with a null bean or user. These are swapped in
		// together, and load-more is enabled again.
		if (requestType == 10020) {
			List<ItemDataStar> tempItems = new ArrayList<>();
			Set<String> tempUserIds = new HashSet<>();
			ItemDataStar tempDataHeader = new ItemDataStar(4);
			tempItems.add(tempDataHeader);
			for (int i = 0; i < list.size(); i++) {
				ItemDataStar item = new ItemDataStar(3);
				item.starItemBean = list.get(i);
				if (item.starItemBean == null || item.starItemBean.user == null) {
					continue;
				}
				tempItems.add(item);
				tempUserIds.add(item.starItemBean.user.uid);
			}
			items.clear();
			userIds.clear();
			items.addAll(tempItems);
			userIds.addAll(tempUserIds);
			adapter.notifyDataSetChanged();
			hasMore = true;
			listView.setFooterRefreshNoMore(false);
			listView.setFooterRefreshEnable(true);
		} else {
			// Load-more appends only users with a non-empty uid that is not yet in userIds.
			// hasMore stays true only if at least one row was added; for example, a page of 10
			// already-shown users turns on the no-more footer.
			if (userIds == null) {
				return;
			}
			boolean hasData = false;
			for (int i = 0; i < list.size(); i++) {
				StarItemBean bean = list.get(i);
				if (bean == null || bean.user == null || TextUtils.isEmpty(bean.user.uid)) {
					continue;
				}
				if (!userIds.contains(bean.user.uid)) {
					ItemDataStar item = new ItemDataStar(3);
					item.starItemBean = bean;
					userIds.add(bean.user.uid);
					items.add(item);
					hasData = true;
				}
			}
			hasMore = hasData;
			if (hasMore) {
				listView.setFooterRefreshNoMore(false);
			} else {
				listView.setFooterRefreshNoMore(true);
			}
			if (hasData) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
