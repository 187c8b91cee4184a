/*
 * Fetches the default content of a search screen: a recommended feed page, a latest feed page and
 * rank data, requested together through ConcurrentDataLoader. When all three finish, onAllLoaded
 * adds hot tags read from preferences and passes the four results to the listener in one
 * onDefaultsLoaded call. Any piece that is missing or of the wrong type arrives as null, so the
 * listener must handle null for each argument.
 */
package com.bralefen.recommend;

import android.text.TextUtils;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.recommend.beans.RankData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDefaultDataloader {
	public static final String LATEST_FEED_NAME = "search_latest";
	public static final int LATEST_PAGE_SIZE = 15;
	public static final String RECOMMEND_FEED_NAME = "recommend";
	public static final int RECOMMEND_PAGE_SIZE = 15;
	/**
	 * Parsers reused by every request this loader builds.
	 */
	private FocusData.FocusDataParser focusDataParser = new FocusData.FocusDataParser();
	private RankData.RankDataParser rankDataParser = new RankData.RankDataParser();
	private SearchDefaultDataloaderListener listener;

	public interface SearchDefaultDataloaderListener {
		void onDefaultsLoaded(List<String> hotTags, FocusData focusRecommend, FocusData focusLatest, RankData rankData);
	}

	public SearchDefaultDataloader(SearchDefaultDataloaderListener listener) {
		this.listener = listener;
	}

	public void loadDefaultData() {
		ConcurrentDataLoader loader = new ConcurrentDataLoader();
		// Order matters: results come back in modelArr at the same indexes, and the classes array
		// below must line up with it.
		ModelAdapterRequest[] requests = new ModelAdapterRequest[] { buildRecommendRequest(), buildLatestRequest(),
				buildRankRequest() };
		Class[] classes = new Class[] { FocusData.class, FocusData.class, RankData.class };
		loader.loadWithAdapter(requests, classes, new ConcurrentDataLoader.Callbacks() {

			@Override
			public void onAllLoaded(Object[] modelArr) {
				// Without a listener the results are dropped.
				if (listener == null) {
					return;
				} else if (modelArr == null) {
					// When nothing came back, even the locally stored hot tags are reported as
					// null.
					listener.onDefaultsLoaded(null, null, null, null);
					return;
				}

				List<String> hotTags = loadHotTags();
				// Each slot is checked by length and type on its own, so one failed request nulls
				// only its own argument.
				FocusData recommends = (modelArr.length > 0 && modelArr[0] instanceof FocusData) ? (FocusData) modelArr[0]
						: null;
				FocusData latestFeeds = (modelArr.length > 1 && modelArr[1] instanceof FocusData) ? (FocusData) modelArr[1]
						: null;
				RankData rankData = (modelArr.length > 2 && modelArr[2] instanceof RankData) ? (RankData) modelArr[2]
						: null;
				listener.onDefaultsLoaded(hotTags, recommends, latestFeeds, rankData);
			}
		});
	}

	/**
	 * Expects a stored JSON object whose "tags" array holds objects with a "tag" string; an empty
	 * preference or any parse error gives null, so a partly read list is never returned.
	 */
	private List<String> loadHotTags() {
		List<String> result = null;
		String jsonString = PreferenceManager.getString("search_hot_tags");
		if (TextUtils.isEmpty(jsonString)) {
			return result;
		}
		try {
			JSONObject object = new JSONObject(jsonString);
			JSONArray tagArray = object.getJSONArray("tags");
			result = new ArrayList<String>(tagArray.length());
			JSONObject tagObject;
			String tag;
			for (int i = 0; i < tagArray.length(); ++i) {
				tagObject = tagArray.getJSONObject(i);
				tag = tagObject.getString("tag");
				result.add(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private ModelAdapterRequest<FocusData> buildLatestRequest() {
		// Same endpoint as the recommend request; the "name" parameter selects which feed comes
		// back.
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.GET_FEEDS);
		request.setParser(focusDataParser);
		request.addParam("num", String.valueOf(LATEST_PAGE_SIZE));
		request.addParam("name", LATEST_FEED_NAME);
		request.addParam("district", Location.getDistrict());
		request.addParam("privacy", "Y");

		return request;
	}

	private ModelAdapterRequest<FocusData> buildRecommendRequest() {
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.GET_FEEDS);
		request.setParser(focusDataParser);
		request.addParam("num", String.valueOf(RECOMMEND_PAGE_SIZE));
		request.addParam("name", RECOMMEND_FEED_NAME);
		request.addParam("district", Location.getDistrict());
		request.addParam("privacy", "Y");

		return request;
	}

	private ModelAdapterRequest<RankData> buildRankRequest() {
		// The rank request sends no parameters.
		ModelAdapterRequest<RankData> request = new ModelAdapterRequest<RankData>(HttpConstant.SEARCH.RANK);
		request.setParser(rankDataParser);
		return request;
	}
}
