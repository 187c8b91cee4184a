/*
 * Sends the fan-club calls in this part of the app to the server through one shared instance.
 * Nearly every method follows the same path: it checks the required ids and returns without
 * calling the listener when one is empty, builds the endpoint URL from a params map holding only
 * f=android_new, and attaches the arguments to a secure model or JSON POST request. It then turns
 * retry off and queues the request on HttpClient, so the answer comes back through the caller's
 * listener. The detail and join calls first check connectivity and show a toast when offline.
 * Banner cards differ: they use a plain JSON request with a GET parameter, and the response is
 * parsed here into CardInfo objects.
 */
package com.bralefen.fansgroup;

import android.app.Dialog;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.bralefen.fansgroup.bean.ClubMemberTaskBean;
import com.bralefen.fansgroup.bean.JoinClubBean;
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean;
import com.bralefen.fansgroup.beanv2.MyJoinedClubListData;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansGroupManagerV2 {
	public static final String livingType = "living";
	public static final String personalType = "personal";
	private static FansGroupManagerV2 instance;
	public final static String bannerMiniHeadKey = "banner_fans_mini_head";
	public final static String bannerBangHeadKey = "banner_fans_bang_head";
	public final static String bannerDescriptionKey = "banner_fans_description";
	/**
	 * Looked up through StringUtilsLite once, when the class is initialised, and not refreshed
	 * afterwards.
	 */
	public static final String trueLoveTitle=StringUtilsLite.getString(R.string.fans_true_love);
	public final static int levelTwo=2;
	public final static int levelThree=3;
	public final static int levelFour=4;
	public final static int levelFive=5;

	private WeakReference<Dialog> dialogRef;

	/**
	 * Creates the instance lazily on the first call; the second null check inside the lock stops
	 * two threads that both saw null from each building one.
	 */
	public static FansGroupManagerV2 getInstance() {
		if(instance == null){
			synchronized (FansGroupManagerV2.class) {
				if (instance == null) {
					instance = new FansGroupManagerV2();
				}
			}
		}
		return instance;
	}
	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private FansGroupManagerV2(){}

	public static final int requestCode = 2202;


	//获取粉丝团配置信息
	public void requestClubConfig(ModelRequestListener<BaseBean> listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		// Only f goes into the params map used for the URL; the request-specific values are
		// attached to the request object itself.
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_CONFIG, params);
		SecurityPostModelRequest modelRequest = new SecurityPostModelRequest<BaseBean>(url, listener);
		// Retry is switched off, so the request is not re-sent automatically after a failure.
		modelRequest.setRetry(false);
		HttpClient.addRequest(modelRequest);
	}

	//获取目标任务信息
	public void requestTargetTask(String anchorUid,ModelRequestListener<TargetTaskBean> listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		// Unlike the calls below, the anchor id goes into the URL params next to f, not into the
		// POST body, and an empty id is not rejected.
		params.put("anchor_uid", anchorUid);
		String url = HttpUtils.buildUrl(HttpConstant.Club.TARGET_TASK, params);
		SecurityPostModelRequest modelRequest = new SecurityPostModelRequest<TargetTaskBean>(url, listener);
		modelRequest.setRetry(false);
		HttpClient.addRequest(modelRequest);
	}


	/**
	 * 请求粉丝团资金信息
	 */
	public void requestClubFund(String anchorUid, ModelRequestListener<ClubFundBean> listener) {
		// An empty anchor id returns at once without a request and without calling the listener,
		// so a caller waiting on the callback gets nothing.
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_FUND, params);
		SecurityPostModelRequest modelRequest = new SecurityPostModelRequest<ClubFundBean>(url, listener);
		modelRequest.addPostParameter("anchor_uid", (Object) anchorUid);
		modelRequest.setRetry(false);
		HttpClient.addRequest(modelRequest);
	}

	/**
	 * 请求成员任务
	 */
	public void requestMemberTask(String anchorUid, String clubId, String uid, ModelRequestListener<ClubMemberTaskBean> listener) {
		// Both the club and anchor ids are required; uid is not checked.
		if (TextUtils.isEmpty(clubId) || TextUtils.isEmpty(anchorUid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.MEMBER_TASK, params);
		SecurityPostModelRequest modelRequest = new SecurityPostModelRequest<ClubMemberTaskBean>(url, listener);
		modelRequest.addPostParameter("anchor_uid", (Object) anchorUid);
		modelRequest.addPostParameter("club_id", (Object) clubId);
		modelRequest.addPostParameter("uid", (Object) uid);
		modelRequest.setRetry(false);
		HttpClient.addRequest(modelRequest);
	}


	/**
	 * 提交任务
	 */
	public void submitClubTask(String anchorUid, String clubId, String taskId, String uid, JsonRequestListener listener) {
		// Only the anchor and club ids can stop the submit; taskId and uid are sent without
		// checks.
		if (TextUtils.isEmpty(anchorUid) || TextUtils.isEmpty(clubId)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.SUBMIT_TASK, params);
		SecurityPostJsonRequest postJsonRequest = new SecurityPostJsonRequest(url, listener);
		postJsonRequest.addPostParameter("anchor_uid", (Object) anchorUid);
		postJsonRequest.addPostParameter("club_id", (Object) clubId);
		postJsonRequest.addPostParameter("task_id", (Object) taskId);
		postJsonRequest.addPostParameter("uid", (Object) uid);
		postJsonRequest.setRetry(false);
		HttpClient.addRequest(postJsonRequest);
	}

	/**
	 * 请求粉丝团基本信息
	 */
	public void requestClubInfo(String anchorUid, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_INFO, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * 请求粉丝团成员列表
	 *
	 * @param anchorUid 主播id
	 * @param clubId    粉丝团id
	 * @param start     起始位置
	 * @param listener  返回回调
	 */
	public void requestClubMembers(String anchorUid, String clubId, int start, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid) || TextUtils.isEmpty(clubId)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_MEMBERS, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("club_id", (Object) clubId);
		// The page size is fixed at 50, so start moves in steps of 50: the first page uses start
		// 0, the second 50, the third 100.
		request.addPostParameter("length", (Object) String.valueOf(50));
		request.addPostParameter("start", (Object) String.valueOf(start));
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * No argument is checked; length is attached as an int while start is turned into its decimal
	 * string.
	 */
	public void requestMyJoinedClubs(int start, int length, ModelRequestListener<MyJoinedClubListData> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.MY_JOINED_CLUBS, params);
		SecurityPostModelRequest securityPostJsonRequest = new SecurityPostModelRequest(url, listener);
		securityPostJsonRequest.addPostParameter("length", length);
		securityPostJsonRequest.addPostParameter("start", (Object) String.valueOf(start));
		securityPostJsonRequest.setRetry(false);
		HttpClient.addRequest(securityPostJsonRequest);
	}

	public void requestClubDetail(String clubId, JsonRequestListener listener) {
		// When offline, the user sees the network-disabled toast and the listener is never called.
		if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
			ToastUtils.showToast(AppEnvLite.getContext(), R.string.network_disabled);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_DETAIL, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		// The clubId argument is sent under the anchor_uid field, and an empty value is not
		// rejected.
		request.addPostParameter("anchor_uid", (Object) clubId);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * Returns true only once the request is queued; false means nothing was sent, because there
	 * was no network (after a toast), the anchor id was empty, or the day count was zero or less.
	 */
	public boolean requestJoinClub(String anchorId, String reason, int day, ModelRequestListener<JoinClubBean> listener) {
		if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
			ToastUtils.showToast(AppEnvLite.getContext(), R.string.network_disabled);
			return false;
		}
		if (TextUtils.isEmpty(anchorId)) {
			return false;
		}
		if (day <= 0) {
			return false;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.JOIN_CLUB, params);
		SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorId);
		// dcsn is the plain concatenation of the user id, the anchor id and the current time in
		// milliseconds; for user 12, anchor 34 and time 1000 it is 12341000, so two taps in
		// different milliseconds give different values.
		request.addPostParameter("dcsn", (Object) (UserUtilsLite.getUserId() + anchorId + System.currentTimeMillis()));
		request.addPostParameter("day", day);
		// The session token from UserUtilsLite is sent with the join.
		request.addPostParameter("token", (Object) UserUtilsLite.getToken());
		request.setRetry(false);
		HttpClient.addRequest(request);
		return true;
	}

	/**
	 * Posts clubName to the UPDATE_NAME endpoint; the anchor id, club id and name must all be
	 * non-empty, or nothing is sent.
	 */
	public void requestCreateClub(String anchorUid, String clubId, String clubName, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		if (TextUtils.isEmpty(clubId) || TextUtils.isEmpty(clubName)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.UPDATE_NAME, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("club_id", (Object) clubId);
		request.addPostParameter("club_name", (Object) clubName);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}



	/**
	 * The anchor id, club id and description must all be non-empty, so this method cannot send an
	 * empty description.
	 */
	public void requestUpdateDescription(String anchorUid, String clubId, String description, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		if (TextUtils.isEmpty(clubId) || TextUtils.isEmpty(description)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.UPDATE_DESCRIPTION, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("club_id", (Object) clubId);
		request.addPostParameter("club_description", (Object) description);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * The member to drop is sent as remove_uid; any empty id ends the call silently.
	 */
	public void requestRemoveMember(String anchorUid, String clubId, String person, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		if (TextUtils.isEmpty(clubId) || TextUtils.isEmpty(person)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.REMOVE_MEMBER, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("club_id", (Object) clubId);
		request.addPostParameter("remove_uid", (Object) person);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * Uses the same guards as removal, with the chosen member sent as colonel_uid.
	 */
	public void requestSetColonel(String anchorUid, String clubId, String person, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		if (TextUtils.isEmpty(clubId) || TextUtils.isEmpty(person)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.SET_COLONEL, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("club_id", (Object) clubId);
		request.addPostParameter("colonel_uid", (Object) person);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	public void requestQuitClub(String anchorUid, String clubId, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		if (TextUtils.isEmpty(clubId)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.QUIT_CLUB, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("club_id", (Object) clubId);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	public void requestClubInfoV2(String anchorUid, String clubId, JsonRequestListener listener) {
		if (TextUtils.isEmpty(anchorUid)) {
			return;
		}
		if (TextUtils.isEmpty(clubId)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_INFO_V2, params);
		SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("club_id", (Object) clubId);
		// The version=v2 field, the club_id field and the CLUB_INFO_V2 endpoint are what set this
		// apart from requestClubInfo.
		request.addPostParameter("version", (Object) "v2");
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * Static, so it can be called without getInstance; nothing is checked, and the fields map
	 * clubId to uid, startOffset to offset and the decimal text of length to type.
	 */
	public static void requestUserFans(String clubId, int length, String startOffset, ModelRequestListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.USER_FANS, params);
		SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
		request.addPostParameter("uid", (Object) clubId);
		request.addPostParameter("offset", (Object) startOffset);
		request.addPostParameter("type", (Object) String.valueOf(length));
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * Has the same body fields as requestUserFans, sent to the rank endpoint, with type as decimal
	 * text.
	 */
	public static void requestUserFansRank(String singId, int type, String offset, ModelRequestListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.USER_FANS_RANK, params);
		SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
		request.addPostParameter("uid", (Object) singId);
		request.addPostParameter("offset", (Object) offset);
		request.addPostParameter("type", (Object) String.valueOf(type));
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * Has the same fields as requestUserFansRank; only the endpoint differs.
	 */
	public static void requestUserFansTotal(String singId, int type, String offset, ModelRequestListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.USER_FANS_TOTAL, params);
		SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
		request.addPostParameter("uid", (Object) singId);
		request.addPostParameter("offset", (Object) offset);
		request.addPostParameter("type", (Object) String.valueOf(type));
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * uid and the anchor id must be non-empty; clubId and offset are passed through unchecked.
	 */
	public static void requestClubMemberList(String uid,String anchorUid,String clubId,int type,String offset,ModelRequestListener listener){
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(anchorUid)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_MEMBER_LIST, params);
		SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
		request.addPostParameter("uid", (Object) uid);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("offset", (Object) offset);
		request.addPostParameter("club_id", (Object) clubId);
		request.addPostParameter("type", (Object) String.valueOf(type));
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	/**
	 * Matches requestClubMemberList except for the endpoint and for type, which is attached as an
	 * int instead of its string form.
	 */
	public static void requestClubMemberRank(String uid,String anchorUid,String clubId,int type,String offset,ModelRequestListener listener){
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(anchorUid)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.Club.CLUB_MEMBER_RANK, params);
		SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
		request.addPostParameter("uid", (Object) uid);
		request.addPostParameter("anchor_uid", (Object) anchorUid);
		request.addPostParameter("offset", (Object) offset);
		request.addPostParameter("club_id", (Object) clubId);
		request.addPostParameter("type", type);
		request.setRetry(false);
		HttpClient.addRequest(request);
	}

	//打开粉丝团说明页
		public void openDescriptionPage(String anchorUid) {
			// Opens the in-app web page without the share action and with the top bar hidden,
			// passing the anchor as author and a localized title.
			JumpUtils.H5Inner.open("http://activity.test.example/web/share/banner/2018/tuanDes/index_new.html")
					.setShare(false).setHideTopbar(true).setAuthorId(anchorUid).setTitle(StringUtilsLite.getString(R.string.fans_group_descritpion)).launch();
		}

	/**
	 * 请求卡片数据的回调接口
	 *
	 */
	public interface OnBannerCallBack {

		/**
		 * Receives null when the request failed or the response lacked data or cards, and an empty
		 * list when the cards array was present but empty.
		 */
		void onCardsLoaded(List<CardInfo> cardList);
	}

	/**
	 * 请求卡片列表
	 * @param position 位置
	 * @param callBack 回调
	 */
	public void requestBannerCards(String position, final OnBannerCallBack callBack) {
		JsonRequestListener listener = new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject json) {
				// Stays null unless a cards array is found, so the callback gets null, not an
				// empty list, when the data object or cards field is missing.
				List<CardInfo> cardList = null;
				if (json != null) {

					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson != null) {
						JSONArray cardArray = dataJson.optJSONArray("cards");
						if (cardArray != null) {
							cardList = new ArrayList<>();
							for (int i = 0; i < cardArray.length(); i++) {
								JSONObject cardJson = cardArray.optJSONObject(i);
								// Entries that are not JSON objects are skipped, so the list can
								// be shorter than the array; missing keys become empty strings
								// through optString.
								if (cardJson != null) {
									CardInfo card = new CardInfo();
									card.title = cardJson.optString("title");
									card.image = cardJson.optString("image");
									card.target = cardJson.optString("target");
									cardList.add(card);
								}
							}
						}
					}
				}

				// The callback is optional; when it is null, the parsed list is dropped.
				if (callBack != null) {
					callBack.onCardsLoaded(cardList);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String message, JSONObject json) {
				// A failure reports null, the same value as a success without cards.
				if (callBack != null) {
					callBack.onCardsLoaded(null);
				}
			}
		};
		// A plain JsonRequest with a GET parameter and a fixed URL, not the secure POST path or
		// the f query pair that the other calls use.
		JsonRequest request = new JsonRequest(HttpConstant.Play.bannerCardsUrl, listener);

		request.addGetParameter("position", position);

		request.setRetry(false);
		HttpClient.addRequest(request);
	}

}
