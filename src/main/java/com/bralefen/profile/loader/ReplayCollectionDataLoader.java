/*
 * Pages through a user's feed for a recycler list, answering the list wrapper's refresh and
 * load-more calls with FocusData pages. Both calls send the same fixed parameters to the user
 * feeds URL and differ in the offset, the callback slot and the hasMore test. nextOffset is
 * shared: each successful response stores the server's offset, and the next load-more sends it.
 * isRefresh carries the pull-to-refresh flag of the last refresh into later load-more requests.
 */
package com.bralefen.profile.loader;

import android.text.TextUtils;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

public class ReplayCollectionDataLoader implements  RecyclerListViewWrapper.RefreshListener<FocusData, FocusData>{
	public static final int PAGE_SIZE = 40;
	private String userId;
	private String nextOffset;
	private int pageSize = PAGE_SIZE;
	private boolean isRefresh = false;

	public ReplayCollectionDataLoader(String userId){
		this.userId = userId;
	}

	@Override
	public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback, boolean isPullToRefresh) {
		// Because the offset is cleared first, the check below never adds one, so a refresh always
		// asks for the first page.
		nextOffset = null;
		isRefresh = isPullToRefresh;
		ModelRequestListener listListener = new ModelRequestListener<FocusData>() {
			@Override
			public void onAsyncResponse(FocusData response) {

			}

			@Override
			public void onResponse(FocusData userBean) {
				if(callback == null) return;
				if (userBean != null) {
					// The head page reports more data only when it holds more than 6 feeds: 7
					// feeds give hasMore true and 6 give false, while load-more needs just one
					// feed.
					boolean hasMore = userBean.feeds != null && userBean.feeds.size() > 6;
					callback.onHeadResult(userBean, true, hasMore);
					// A response without an offset clears nextOffset, so the next load-more sends
					// none and asks for the first page again.
					nextOffset = userBean.offset;
				} else
					callback.onHeadResult(null, false, false);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, FocusData responseError) {
				callback.onHeadResult(null, false, false);
			}
		};
		HashMap<String, String> params = new HashMap<>();
		if(!TextUtils.isEmpty(nextOffset)){
			params.put("offset", nextOffset);
		}
		params.put("repost", "Y");
		params.put("uid", userId);
		params.put("type", String.valueOf(2));
		// pageSize starts at PAGE_SIZE (40), and nothing in this class changes it.
		params.put("num", String.valueOf(pageSize));
		params.put("privacy", "Y");
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest(1, HttpConstant.FEED.userFeedsUrl, listListener);
		request.setParser(new FocusData.FocusDataParser());
		request.addParams(params);
		request.setRefresh(isPullToRefresh);
		HttpClient.addRequest(request);

	}

	@Override
	public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
		ModelRequestListener listListener = new ModelRequestListener<FocusData>() {
			@Override
			public void onAsyncResponse(FocusData response) {

			}

			@Override
			public void onResponse(FocusData userBean) {
				if(callback == null) return;
				if (userBean != null) {
					// An empty or missing feed list ends paging by reporting hasMore false.
					boolean hasMore = userBean.feeds != null && userBean.feeds.size() > 0;
					callback.onFootResult(userBean, true, hasMore);
					nextOffset = userBean.offset;
				} else
					callback.onFootResult(null, false, false);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, FocusData responseError) {
				if (callback != null)
					callback.onFootResult(null, false, false);
			}
		};
		HashMap<String, String> params = new HashMap<>();
		if(!TextUtils.isEmpty(nextOffset)){
			params.put("offset", nextOffset);
		}
		params.put("repost", "Y");
		params.put("uid", userId);
		params.put("type", String.valueOf(2));
		params.put("num", String.valueOf(pageSize));
		params.put("privacy", "Y");
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest(1, HttpConstant.FEED.userFeedsUrl, listListener);
		request.setParser(new FocusData.FocusDataParser());
		request.addParams(params);
		// The refresh flag comes from the last requestRefresh and is false if none has run yet.
		request.setRefresh(isRefresh);
		HttpClient.addRequest(request);
	}
}
