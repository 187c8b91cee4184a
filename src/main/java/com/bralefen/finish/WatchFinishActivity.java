/*
 * Shows the end-of-live screen for a viewer, building a WatchFinishView as content and filling it
 * from the launching intent and up to three network requests. Related moments are requested when a
 * relate id is given, a fresh anchor profile when the intent sets is_proom, and live feeds for the
 * current location every time. Each listener passes only usable success results into the shared
 * view; its failure and async callbacks do nothing. LiveFinishManager is notified on creation and
 * reset in onDestroy.
 */
package com.bralefen.finish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.detail.backpack.BackpackActivityCloseManager;
import com.bralefen.location.Location;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.views.live.WatchFinishView;

import java.util.List;

/**
 * Screen shown after a watched live has ended.
 */
public class WatchFinishActivity extends BaseFragmentActivity {
	/**
	 * Starts as the anchor from the "auchor" extra and is replaced by the fetched profile when
	 * loadAuchor succeeds.
	 */
	private AuchorBean auchorBean;
	/**
	 * Relate id from the intent; when it is empty no moments are requested.
	 */
	private String relateId;
	private WatchFinishView finishView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells LiveFinishManager observers that a finish screen is opening; onDestroy resets the
		// same manager.
		LiveFinishManager.getInstance().notifyObservers();
		// The view is created and set before any request is queued, so every listener that writes
		// into finishView finds it in place.
		finishView = new WatchFinishView(this);
		setContentView(finishView);

		Intent intent = getIntent();

		// Whatever the extra holds, possibly null, goes straight to the view and may later be
		// replaced by loadAuchor.
		auchorBean = (AuchorBean) intent.getParcelableExtra("auchor");
		finishView.setmAuchorBean(auchorBean);

		relateId = intent.getStringExtra("relateid");
		if (!TextUtils.isEmpty(relateId)) {
			loadRelateMoments();
		}

		// A fresh profile is fetched only when is_proom is true and the anchor from the intent has
		// a non-empty uid.
		if ((intent.hasExtra("is_proom") && intent.getBooleanExtra("is_proom", false))) {
		    if (auchorBean != null && !TextUtils.isEmpty(auchorBean.uid)) {
                loadAuchor(auchorBean.uid);
            }
        }

		loadFocusFeeds();
		// Closes backpack screens and posts FinishDialogBean(true) on the event bus once the
		// screen is set up.
		BackpackActivityCloseManager.closeAll();
        EventBusManager.getInstance().getEventBus().post(new FinishDialogBean(true));
	}
	
	/**
	 * Sends a GET to FEED.MOMENTS with the relate id and parses the reply into MomentBean; only a
	 * non-empty list reaches the view.
	 */
	private void loadRelateMoments() {

		ModelRequestListener createMethodListener = new ModelRequestListener() {

			@Override
			public void onAsyncResponse(Object response) {
				MomentBean momentBean = (MomentBean) response;
				onMomentAsyncLoaded(momentBean);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, Object response) {
				MomentBean momentBean = (MomentBean) response;
				onMomentFailed(error, errno, msg, momentBean);
			}

			@Override
			public void onResponse(Object response) {
				MomentBean momentBean = (MomentBean) response;
				onMomentLoaded(momentBean);
			}

			public void onMomentAsyncLoaded(MomentBean response) {
				
			}

			public void onMomentLoaded(MomentBean response) {
				// A null or empty result leaves the view as it was, so no moments section is
				// filled.
				if (null == response) {
					return;
				}
				if (null != response.list && response.list.size() > 0) {
					finishView.setWonderfulMoments(relateId, response);
				} 
			}

			public void onMomentFailed(HttpError error, int errno, String msg, MomentBean response) {
			}

		};

		ModelRequest modelRequest = new ModelRequest(HttpConstant.FEED.MOMENTS, createMethodListener);
		modelRequest.setResponseClass(MomentBean.class);
		modelRequest.addGetParameter("relateid", relateId);
		modelRequest.addGetParameter("offset", "");
		HttpClient.addRequest(modelRequest);
	}

	/**
	 * Asks CATEGORY_FEEDS for 9 items named "live" from offset 0, narrowed by the province, city
	 * and district from Location, parsed with FocusDataParser.
	 */
	private void loadFocusFeeds() {
		ModelRequestListener createMethodListener = new ModelRequestListener() {

			@Override
			public void onAsyncResponse(Object response) {
				FocusData momentBean = (FocusData) response;
				onFocusAsyncLoaded(momentBean);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, Object response) {
				FocusData momentBean = (FocusData) response;
				onFocusFailed(error, errno, msg, momentBean);
			}

			@Override
			public void onResponse(Object response) {
				FocusData momentBean = (FocusData) response;
				onFocusLoaded(momentBean);
			}

			public void onFocusAsyncLoaded(FocusData response) {

			}

			public void onFocusLoaded(FocusData response) {

				// A null result goes to onFocusFailed, which is empty, so the view is left
				// untouched.
				if (null == response) {
					onFocusFailed(null, 0, null, response);
					return;
				}
				// The feed list goes to the view as-is, without checking whether it is null or
				// empty.
				List<BaseFeed> response2 = response.feeds;

				finishView.setGuessFeeds(response2);
			}

			public void onFocusFailed(HttpError error, int errno, String msg, FocusData response) {
			}

		};

		ModelAdapterRequest modelRequest = new ModelAdapterRequest<FocusData>(
				0, HttpConstant.FEED.CATEGORY_FEEDS, createMethodListener);
		modelRequest.setParser(new FocusData.FocusDataParser());
		modelRequest.addGetParameter("num", "9");
		modelRequest.addGetParameter(
				"name",
				"live");
		modelRequest.addGetParameter("offset", "0");
		modelRequest.addGetParameter("province", Location.getProvince());
		modelRequest.addGetParameter("city", Location.getCity());
		modelRequest.addGetParameter("district", Location.getDistrict());
		HttpClient.addRequest(modelRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the notify from onCreate by resetting the shared LiveFinishManager.
		LiveFinishManager.getInstance().reset();

	}

	/**
	 * Posts the uid to the user-info URL and, on success, swaps the returned profile into
	 * auchorBean and the view.
	 */
	private void loadAuchor(String uid) {
            ModelRequestListener listener = new ModelRequestListener<AuchorBean>() {
                @Override
                public void onAsyncResponse(AuchorBean response) {
                    onAuchorAsyncLoaded(response);
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorBean response) {
                    onAuchorFailed(error, errno, msg, response);
                }

                @Override
                public void onResponse(AuchorBean response) {
                    onAuchorLoaded(response);
                }

                public void onAuchorLoaded(AuchorBean response) {
                    // Drops the result if the activity is already destroyed, so a late reply never
                    // writes into a dead screen's view.
                    if (isDestroy) {
                        return;
                    }
                    if (response == null) {
                        return;
                    }
                    // Replaces the intent's anchor so later reads of auchorBean see the fetched
                    // profile.
                    auchorBean = response;
                    finishView.setmAuchorBean(auchorBean);
                }

                public void onAuchorAsyncLoaded(AuchorBean response) {
                }

                public void onAuchorFailed(HttpError error, int errno, String msg, AuchorBean response) {
                }
            };

            ModelRequest request = new ModelRequest(1, HttpConstant.Login.getUserInfoUrl, listener);
            request.addPostParameter("uid", uid);
            HttpClient.addRequest(request);
    }
	
	



}
