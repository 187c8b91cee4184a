/*
 * Static helpers that each build one ModelRequest for a room or mic-link endpoint from
 * HttpConstant, add its parameters, and enqueue it on HttpClient. Every call therefore returns at
 * once, and the result arrives later through the caller's listener. No helper keeps state, and
 * each uses a fixed request method and endpoint. Optional parameters are added only when
 * non-empty, or when a flag asks for them. reportRoom is the one helper that supplies its own
 * listener, showing a toast on success.
 */
package com.bralefen.detail.refactor.livefeature.proom;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkAssignBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomListBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.bean.LinkSnBean;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

// Request method 1 is POST, 0 is GET
public class ProomNetUtils {

	/**
	 * The stream source goes as its decimal text, e.g. 2 becomes "2".
	 */
	public static void requestLinkSn(String sn, int streamSource, ModelRequestListener<LinkSnBean> listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.pubStreamUrl, listener);
		request.addPostParameter("sn", sn);
		request.addPostParameter("stream_source", "" + streamSource);
		HttpClient.enqueue(request);
	}

	/**
	 * 访客申请加入房间
	 * @param roomId
	 */
	public static void applyMic(String roomId, String applyPos, boolean streamMode,
								ModelRequestListener<BaseBean> modelRequestListener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.linkApplyUrl, modelRequestListener);
		// use_host is sent only in stream mode, as "Y" when the stored preference marks this user
		// as host and "N" otherwise; outside stream mode the field is left out.
		if (streamMode) {
			request.addPostParameter("use_host", PreferenceManager.isProomHost() ? "Y" : "N");
		}
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("apply_pos", applyPos);
		HttpClient.enqueue(request);
	}

	/**
	 * admin取消连麦
	 * @param linkid
	 */
	public static void removeLink(String linkid, ModelRequestListener<BaseBean> modelRequestListener) {
		// Only the link id is sent; the room is not named.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.linkCancelUrl, modelRequestListener);
		request.addPostParameter("linkid", linkid);
		HttpClient.enqueue(request);
	}

	/**
	 * 房主邀请访客加入房间
	 * @param roomId
	 * @param uid
	 * @param linkid
     */
	public static void inviteGuest(String roomId, String uid, String linkid, ModelRequestListener<BaseBean> listener) {
		// Shares linkInviteUrl with inviteUser, but names the link by linkid rather than by the
		// guest's own live id.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.linkInviteUrl, listener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("guest", uid);
		request.addPostParameter("linkid", linkid);
		HttpClient.enqueue(request);
	}

	/**
	 * 拉取混流信息
	 * @param linkId
	 * @param sn
	 */
	public static void fetchMicLayout(String linkId, String sn, ModelRequestListener<LiveMicLayoutBean> listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.linkConnectUrl, listener);
		request.addPostParameter("linkid", linkId);
		request.addPostParameter("sn", sn);
		// Retry is turned off for this one request.
		request.setRetry(false);
		HttpClient.enqueue(request);
	}

	/**
	 * 通知结束连麦
	 * @param linkId
	 * @param listener
     */
	public static void finishLink(String linkId, ModelRequestListener<BaseBean> listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.linkEndUrl, listener);
		request.addPostParameter("linkid", linkId);
		HttpClient.enqueue(request);
	}
	/**
	 * 主动邀请访客连麦
	 * @param roomId
	 * @param to
	 * @param linkInListener
	 */
	public static void assignLink(String roomId, String to, ModelRequestListener<LinkAssignBean> linkInListener) {
		// The target user goes as uid, and the reply is parsed as LinkAssignBean.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.adminAssignLinkInUrl, linkInListener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("uid", to);
		HttpClient.enqueue(request);
	}

	public static void reportRoom(String proomId) {
		// Raw listener whose responses are cast to BaseBean before handling.
		ModelRequestListener modelRequestListener = new ModelRequestListener() {
			@Override
			public void onAsyncResponse(Object response) {
				handleAsyncResponse((BaseBean) response);
			}

			@Override
			public void onFailure(HttpError error, int errno, String message, Object object) {
				handleFailure(error, errno, message, (BaseBean)object);
			}

			@Override
			public void onResponse(Object response) {
				handleResponse((BaseBean) response);
			}

			public void handleResponse(BaseBean bean) {
				// A toast appears only for a non-null reply with errno 0. Failures and async
				// responses do nothing, so a failed report is silent.
				if (bean == null || bean.errno != 0) {
					return;
				}
				ToastUtils.showToastText(BaseApplication.getContext(), "举报成功");
			}

			public void handleFailure(HttpError error, int errno, String message, BaseBean object) {
			}

			public void handleAsyncResponse(BaseBean response) {
			}

		};
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.reportUrl, modelRequestListener);
		request.addPostParameter("prid", proomId);
		HttpClient.enqueue(request);
	}

	/**
	 * 设置房间为连麦模式
	 *
	 * @param liveId
	 */
	public static void setLinkMode(String liveId, ModelRequestListener<BaseBean> modelRequestListener) {
		// type "0" sets link mode with no guest; setLinkModeWithGuest posts to the same endpoint
		// with type "1" and a guest live id.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.applyUrl, modelRequestListener);
		request.addPostParameter("liveid", liveId);
		request.addPostParameter("type", "0");
		HttpClient.enqueue(request);
	}

	/**
	 * 设置房间为连麦模式
	 *
	 * @param liveId
	 */
	public static void setLinkModeWithGuest(String liveId, String guestLiveId, ModelRequestListener<BaseBean> modelRequestListener) {
		// type "1" marks the guest form, whose guest's live goes as guest_liveid.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.applyUrl, modelRequestListener);
		request.addPostParameter("liveid", liveId);
		request.addPostParameter("type", "1");
		request.addPostParameter("guest_liveid", guestLiveId);
		HttpClient.enqueue(request);
	}

	/**
	 * 离开连麦位
	 *
	 * @param liveId
	 */
	public static void leaveMic(String liveId, String linkid,
								ModelRequestListener<BaseBean> modelRequestListener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.cancelUrl, modelRequestListener);
		request.addPostParameter("liveid", liveId);
		// The link id is sent under the name micId, and only when non-empty.
		if(!TextUtils.isEmpty(linkid)){
			request.addPostParameter("micId", linkid);
		}
		HttpClient.enqueue(request);
	}

	/**
	 * 房主连麦到某个位置
	 * @param roomId
	 * @param useHost
	 * @param applyPos
	 * @param modelRequestListener
     */
	public static void applyMicAtPos(String roomId, boolean useHost, String applyPos,
								ModelRequestListener<BaseBean> modelRequestListener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.adminLinkInUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("apply_pos", applyPos);
		// The flag only decides whether use_host is sent. Its value always comes from
		// PreferenceManager.isProomHost(), unlike changeLinkPosition, which sends the caller's
		// string.
		if (useHost) {
			request.addPostParameter("use_host", PreferenceManager.isProomHost() ? "Y" : "N");
		}
		HttpClient.enqueue(request);
	}

	/**
	 * @param roomId
	 * @param scene
	 * @param modelRequestListener
     */
	public static void setRoomScene(String roomId, String scene, ModelRequestListener<BaseBean> modelRequestListener) {
		// Posts scene and liveid to clearUserLinkStatusUrl.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.clearUserLinkStatusUrl, modelRequestListener);
		request.addPostParameter("scene", scene);
		request.addPostParameter("liveid", roomId);
		HttpClient.enqueue(request);
	}

	/**
	 * Only liveid is required. For example, from "" with anchor "a" sends liveid and anchor_name
	 * only, and catgory, when given, goes as skill_name.
	 */
	public static void joinFeedRoom(String roomId, String from, String anchor, String catgory, ModelRequestListener<BaseBean> listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.FEED.cliJoinUrl, listener);
		request.addPostParameter("liveid", roomId);
		if (!TextUtils.isEmpty(from)) {
			request.addPostParameter("join_from", from);
		}
		if (!TextUtils.isEmpty(anchor)) {
			request.addPostParameter("anchor_name", anchor);
		}
		if (!TextUtils.isEmpty(catgory)) {
			request.addPostParameter("skill_name", catgory);
		}
		HttpClient.enqueue(request);
	}

	public static void queryRoomByPrid(String prid, ModelRequestListener<BaseBean> listener) {
		// A GET whose prid travels as a query parameter.
		ModelRequest request = new ModelRequest(0, HttpConstant.FEED.chatRecentMsgUrl, listener);
		request.addGetParameter("prid", prid);
		HttpClient.enqueue(request);
	}

	public static void queryRoomById(String roomId, ModelRequestListener<BaseBean> listener) {
		// A GET keyed by room_id rather than liveid.
		ModelRequest request = new ModelRequest(0, HttpConstant.Proom.myPermissionUrl, listener);
		request.addGetParameter("room_id", roomId);
		HttpClient.enqueue(request);
	}

	/**
	 * 修改连麦位置
	 * @param roomId
	 * @param linkid
	 * @param applyPos	目标位置
	 * @param useHost
	 * @param modelRequestListener
	 */
	public static void changeLinkPosition(String roomId, String linkid, int applyPos,
	                                      String useHost,
		                                   ModelRequestListener<BaseBean> modelRequestListener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.changePositionUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("linkid", linkid);
		// The int position is sent as text, and use_host is passed through exactly as given.
		request.addPostParameter("apply_pos", String.valueOf(applyPos));
		request.addPostParameter("use_host", useHost);
		HttpClient.enqueue(request);
	}

	/**
	 * 拉取连麦队列列表
	 * @param roomId
	 * @param modelRequestListener
     */
	public static void fetchPRoomList(String roomId,ModelRequestListener<PRoomListBean> modelRequestListener) {
		// Only the room id is sent; the reply is parsed as PRoomListBean.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.micListUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		HttpClient.enqueue(request);
	}

	/**
	 * 根据不变的roomid查询连麦房间
	 * @param injectRoomId
	 * @param rid
	 * @param modelRequestListener
     */
	public static void fetchRoomListByInvariable(String injectRoomId, String rid, ModelRequestListener<PRoomListBean> modelRequestListener) {
		// Posts rid and the invariable room id to Login.cleanMessageUrl, with the reply parsed as
		// PRoomListBean.
		ModelRequest request = new ModelRequest(1,
				HttpConstant.Login.cleanMessageUrl, modelRequestListener);
		request.addPostParameter("rid", rid);
		request.addPostParameter("invariable_id", injectRoomId);
		HttpClient.enqueue(request);
	}

	/**
	 * lockRoom and unlockRoom each send only liveid, to clearProomBeansCountUrl and
	 * recoverProomBeansCountUrl respectively.
	 */
	public static void lockRoom(String roomId, ModelRequestListener<BaseBean> modelRequestListener) {
		ModelRequest request = new ModelRequest(1,
				HttpConstant.Proom.clearProomBeansCountUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		HttpClient.enqueue(request);
	}

	public static void unlockRoom(String roomId, ModelRequestListener<BaseBean> modelRequestListener) {
		ModelRequest request = new ModelRequest(1,
				HttpConstant.Proom.recoverProomBeansCountUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		HttpClient.enqueue(request);
	}

	/**
	 * @param roomId
	 * @param offset
	 * @param num
	 * @param modelRequestListener
     */
	public static void fetchRoomPage(String roomId, String offset, String num,
	                                 ModelRequestListener modelRequestListener) {
		// offset is always sent, even when null or empty; num is left out when empty.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.moreAppliesUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("offset", offset);
		if(!TextUtils.isEmpty(num)){
			request.addPostParameter("num", num);
		}
		HttpClient.enqueue(request);
	}

	/**
	 * 拉取房间信息
	 * @param roomId
	 * @param modelRequestListener
     */
	public static void fetchRoomInfo(String roomId, ModelRequestListener modelRequestListener) {
		// Takes a raw listener, so the response reaches the caller untyped.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.linkingUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		HttpClient.enqueue(request);
	}

	/**
	 * 房间配置
	 * @param injectRoomId
	 * @param dataJson
	 * @param modelRequestListener
     */
	public static void saveRoomData(String injectRoomId, String dataJson, ModelRequestListener<BaseBean> modelRequestListener) {
		// The settings JSON is posted unchanged as data, keyed by the room under liveid.
		ModelRequest request = new ModelRequest(1,
				HttpConstant.Proom.changeSettingsUrl, modelRequestListener);
		request.addPostParameter("liveid", injectRoomId);
		request.addPostParameter("data", dataJson);
		HttpClient.enqueue(request);
	}

	/**
	 * 设置连麦静音或取消静音
	 * @param roomId
	 * @param modelRequestListener
     */
	public static void setLinkAudio(String roomId, String linkId, boolean audio, boolean value,
		                             ModelRequestListener<BaseBean> modelRequestListener) {
		ModelRequest request = new ModelRequest(1,
				HttpConstant.Proom.changeStreamTypeUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("linkid", linkId);
		// Both flags become fields: for example audio=true with value=false sends stream_type
		// "audio" and value "0". audio=false always targets the video stream.
		request.addPostParameter("value", value ? "1" : "0");
		if (audio) {
			request.addPostParameter("stream_type", "audio");
		} else {
			request.addPostParameter("stream_type", "video");
		}
		HttpClient.enqueue(request);
	}


	/**
	 * 上麦列表 更多直播: the living anchors a room can invite, a page from offset
	 */
	public static void fetchLivingPage(String roomId, String offset, String num,
	                                   ModelRequestListener modelRequestListener) {
		// Same paging rule as fetchRoomPage, with offset always sent and num only when non-empty,
		// but posted to moreLivingsUrl.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.moreLivingsUrl, modelRequestListener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("offset", offset);
		if(!TextUtils.isEmpty(num)){
			request.addPostParameter("num", num);
		}
		HttpClient.enqueue(request);
	}

	/**
	 * 邀请正在直播的主播连麦: the invited anchor's own live goes as guest_liveid
	 */
	public static void inviteUser(String roomId, String uid, String guestLiveId, ModelRequestListener<BaseBean> listener) {
		// Posts to the same invite endpoint as inviteGuest, with guest_liveid in place of linkid.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.linkInviteUrl, listener);
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("guest", uid);
		request.addPostParameter("guest_liveid", guestLiveId);
		HttpClient.enqueue(request);
	}

	/**
	 * 麦序: adds time to a mic-queue entry
	 */
	public static void addMicTime(String micId, ModelRequestListener<BaseBean> listener) {
		// Each mic-queue helper below sends only the entry's micId to its own endpoint.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.micAddTimeUrl, listener);
		request.addPostParameter("micId", micId);
		HttpClient.enqueue(request);
	}

	/**
	 * 麦序: moves a mic-queue entry to the front
	 */
	public static void setMicPrior(String micId, ModelRequestListener<BaseBean> listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.micPriorUrl, listener);
		request.addPostParameter("micId", micId);
		HttpClient.enqueue(request);
	}

	/**
	 * 麦序: takes an entry off the mic queue
	 */
	public static void removeMic(String micId, ModelRequestListener<BaseBean> listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.micRemoveUrl, listener);
		request.addPostParameter("micId", micId);
		HttpClient.enqueue(request);
	}
}
