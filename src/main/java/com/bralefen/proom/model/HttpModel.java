/*
 * Issues the room page's HTTP calls and turns each reply into shared room state plus an event for
 * the page. Most methods build a request, either directly or through ProomNetUtils. Its listener
 * then updates getRoomData(), preferences or LinkMicCacheMgr and reports through sendEvent,
 * sendEventWithCode or sendEventWithData, each operation using its own numeric code. The link
 * calls depend on each other's state: cancelLink needs the applyLinkId stored by a successful
 * applyLink, connectLink needs linkStartId already present in room data, and endLink and the link
 * cache work on getMyLinkId. Boolean flags make a second connect, end or cancel return early while
 * one is still in flight.
 */
package com.bralefen.proom.model;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.BindPhoneBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.detail.refactor.dialog.LiveMiniGameBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicCacheMgr;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.proom.bean.NamingInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.BindMobileMgr;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.CommentBean;
import com.prinono.zego.bean.MsgEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpModel extends BaseModel {
    public final static String LOG_TAG = "ProomItemPage";
    /**
     * Set just before fetchMicLayout is requested and cleared in both of its callbacks; while
     * true, connectLink returns at once and posts no event.
     */
    public boolean isConnecting = false;
    /**
     * Guards endLink the same way: true from the finishLink request until its success or failure
     * callback resets it.
     */
    public boolean isEnding = false;
    /**
     * True while getMyPermission waits for its reply; both its success and failure callbacks reset
     * it.
     */
    public boolean isPermissionLoading;
    /**
     * Result codes produced by buildFeedResultCode and sent as the code of event 1; network
     * failures send the server errno instead.
     */
    public final static int RESULT_OK = 0;
    public final static int RESULT_REPLAY = -100; // 选中的feed已经结束直播
    public final static int RESULT_NOT_LIVE = -200; // 选中的feed未开始直播
    public final static int RESULT_ERROR = -1;
    /**
     * Private counterpart of the flags above for cancelLinkById; a second cancel while one is
     * pending is dropped without any event.
     */
    private boolean isCancelling;

    /**
     * Fetches feed info for relateId and reports it as event 1; isSwitchFeed is handed to
     * buildFeedResultCode, where it decides whether a feed that is not live can be reported as
     * RESULT_NOT_LIVE.
     */
    public void loadFeedInfo(final String relateId, final boolean isFirstTime, final boolean isSwitchFeed) {
        if (isFirstTime) {
            start();
        }

        LivingLog.e(LOG_TAG, "getFeedInfo, relateId:" + relateId);
        ModelRequestListener requestListener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onAsyncResponse(BaseFocusFeed dataItem) {

            }

            @Override
            public void onResponse(BaseFocusFeed response) {
                stop();

                // 配置绑定手机号信息
                PreferenceManager.putBoolean("is_live_skip_bind", false);
                // The four bind flags from this reply overwrite whatever an earlier feed stored
                // under the same preference keys.
                PreferenceManager.putBoolean("is_needbind", response.needbind);
                PreferenceManager.putBoolean("is_open", response.isopen);
                PreferenceManager.putBoolean("is_forced", response.forced);
                PreferenceManager.putBoolean("is_show", response.isshow);

                // The derived result code, not an errno, is the event code here; for example a
                // ReplayFeed reply yields -100 with an empty message.
                sendEventWithCode(1, buildFeedResultCode(response, isSwitchFeed), "");
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseFocusFeed response) {
                stop();
                // On failure the server errno and message are forwarded unchanged under the same
                // event 1.
                sendEventWithCode(1, errno, message);
            }
        };

        Map<String, String> queryParams = new HashMap<String, String>();

        queryParams.put("relateid", relateId);
        queryParams.put("privacy", "Y");
        // password is added only when room data holds a non-empty one; otherwise the query carries
        // just relateid and privacy=Y.
        if (!TextUtils.isEmpty(getRoomData().password)) {
            queryParams.put("password", getRoomData().password);
        }

        String url = HttpUtils.appendQueryParams(HttpConstant.FEED.feedInfoUrl, queryParams);
        // The parser's output type is what buildFeedResultCode later branches on with instanceof.
        ModelAdapterRequest request = new ModelAdapterRequest(url, requestListener,
                new BaseFocusFeed.FocusFeedParser());
        HttpClient.enqueue(request);
    }

    /**
     * Reports an already obtained feed as event 1 through the same result logic without a network
     * request; like a fresh load, it also merges a live feed into room data.
     */
    public void reportFeedResult(BaseFocusFeed response, boolean isSwitchFeed) {
        sendEventWithCode(1, buildFeedResultCode(response, isSwitchFeed), "");
    }

    /**
     * Maps a feed reply to one of the RESULT_ codes, merging it into room data on the way.
     * Example: with a stored liveFeed for relateId a, a LiveFeed reply for b returns RESULT_ERROR
     * before updateFeed runs. A reply for a that is not a switch, has no auto link and isNotLive
     * returns RESULT_NOT_LIVE (-200).
     */
    private int buildFeedResultCode(BaseFocusFeed response, boolean isSwitchFeed) {
        int retCode = RESULT_OK;
        String currentRelateId = response.relateid;

        // Runs for every reply type before the type check, so replay and unknown replies also
        // store their gift effect record.
        UserUtils.saveBigAnimRecord(currentRelateId, response.gift_effects);

        if (response instanceof LiveFeed) {
            LiveFeed feed = (LiveFeed) response;
            // Only live feeds push the bind flags into BindMobileMgr; the preference writes in
            // loadFeedInfo cover every reply type.
            BindMobileMgr.Companion.getInstance().setBindState(response.needbind, response.forced, response.isopen, response.isshow);

            if (getRoomData().liveFeed != null) {
                if (!TextUtils.equals(getRoomData().relateId, currentRelateId)) {
                    // 查看的feed已不是存储的feed
                    return RESULT_ERROR;
                } else {
                    // Copied from the stored feed onto the reply so that updateFeed keeps the
                    // stored values of these fields instead of whatever the reply carries.
                    feed.publicroominfo = getRoomData().liveFeed.publicroominfo;
                    feed.isPRoom = getRoomData().liveFeed.isPRoom;
                    feed.fromWhere = getRoomData().liveFeed.fromWhere;
                    feed.is_flow_card = getRoomData().liveFeed.is_flow_card;
                    feed.setAutoLink(getRoomData().liveFeed.isAutoLink());
                    feed.tjdot = getRoomData().liveFeed.tjdot;
                }
            }

            getRoomData().updateFeed(feed);
            // A feed switch or an auto-link feed is always reported OK even when it is not live;
            // only when neither holds can RESULT_NOT_LIVE come back.
            if (!isSwitchFeed && !feed.isAutoLink()) {
                if (feed.isNotLive()) {
                    retCode = RESULT_NOT_LIVE;
                } else {
                    retCode = RESULT_OK;
                }
            } else {
                retCode = RESULT_OK;
            }
        } else if (response instanceof ReplayFeed) {
            retCode = RESULT_REPLAY;
        } else {
            retCode = RESULT_ERROR;
        }
        return retCode;
    }

    /**
     * Queries the room by its id and stores the parsed PRoomPermission in room data before posting
     * event 3.
     */
    public void getMyPermission() {
        isPermissionLoading = true;
        ProomNetUtils.queryRoomById(getRoomData().getRoomId(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                isPermissionLoading = false;
                LivingLog.e(LOG_TAG, String.format("getMyPermission data:%s", response.data));

                PRoomPermission permission = new PRoomPermission();
                permission.parse(response);
                getRoomData().permission = permission;

                sendEvent(3);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                isPermissionLoading = false;
                LivingLog.e(LOG_TAG, String.format("getMyPermission failed errno:%d,msg:%s", errno, message));

                // Failure leaves the previous permission object in room data as it was and sends
                // the server errno with event 3.
                sendEventWithCode(3, errno, message);
            }
        });
    }

    /**
     * 直播队列拖动排序
     *
     * @param dragLinkId 拖动主播的连麦id
     * @param allowMic   允许or禁止连麦 Y or N
     */

    public void changeRoomOrder(String linkId, String dragLinkId, boolean allowMic, int index) {
        // This start() is balanced by a stop() in both callbacks below.
        start();

        // allowMic is sent as the string Y or N; index and both link ids are passed through
        // unchanged.
        ProomNetUtils.changeLinkPosition(linkId, dragLinkId, index, allowMic ? "Y" : "N", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                stop();
                // Success only records an analytics event and posts no room event.
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "pelmevio_room_change_order_success");
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                stop();
                // Failures without a message stay silent.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), message);
                }
            }
        });
    }

    /**
     * Applies the given link at a position; a failure always toasts, falling back to the generic
     * retry string when the server sends no message.
     */
    public void applyAdminLink(String linkId, boolean allowMic, String liveId) {
        ProomNetUtils.applyMicAtPos(linkId, allowMic, liveId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                // A successful reply can still carry sub_errno 10001 in its data; then a
                // BindPhoneBean parsed from the same data is posted on the default event bus as
                // MsgEvent 602.
                if (!TextUtils.isEmpty(response.data)) {
                    //绑定手机号处理
                    JSONObject mJsonObj = null;
                    try {
                        mJsonObj = new JSONObject(response.data);
                        int error = mJsonObj.optInt("sub_errno");
                        if (error == 10001) {
                            BindPhoneBean bindPhoneBean = JSONUtils.fromJson(BindPhoneBean.class, response.data);
                            MsgEvent<BindPhoneBean> msgEvent = new MsgEvent<BindPhoneBean>(602, bindPhoneBean);
                            EventBusManager.getInstance().getDefaultBus().post(msgEvent);
                        }
                    } catch (JSONException e) {
                        // Malformed data is only printed; the success log below still runs.
                        e.printStackTrace();
                    }
                }

                HLog.log(LOG_TAG, "admin link success, response:" + response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                HLog.log(LOG_TAG, "admin link failed, errno:" + errno + ", msg:" + message);
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.login_failed_retry);
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(), message);
                }
            }
        });
    }

    //和服务器时间同步
    public void syncServerTime(String linkId, String token) {
        // The request's reply time is in seconds while the stored difference is in milliseconds;
        // failures keep whatever LocalTimeDiff was stored before.
        ProomNetUtils.setRoomScene(linkId, token, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                //和服务器时间差
                long localTimeDation = System.currentTimeMillis() - response.time * 1000L;
                // Example: a reply time of 100 while the local clock reads 102,500 ms stores
                // 2,500; a local clock behind the server gives a negative value.
                PreferenceManager.putLong("LocalTimeDiff", localTimeDation);
                HLog.log(LOG_TAG, "和服务器时间差---》" + localTimeDation);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {

            }
        });
    }

    /**
     * Joins the feed room with the given ids; every callback is empty, so the outcome is neither
     * reported nor retried.
     */
    public void sendProomRequest(String pretty_id, String ut, String upstream, String type) {
        ProomNetUtils.joinFeedRoom(pretty_id, ut, upstream, type, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {

            }
        });
    }

    /**
     * Fetches room data by prid and turns its recent_msg array into ChatMsg entries posted as
     * event 33. Nothing is posted when the reply is null, has a non-zero errno or empty data, or
     * when parsing throws.
     */
    public void loadRecentMsgs(String prid) {
        ProomNetUtils.queryRoomByPrid(prid, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                if (response != null && response.errno == 0 && !TextUtils.isEmpty(response.data)) {
                    try {
                        JSONObject json = new JSONObject(response.data);
                        JSONArray array = json.optJSONArray("recent_msg");
                        List<ChatMsg> msgList = new ArrayList<>();

                        String roomid = getRoomData().relateId;
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // json is reused for each array element, since the outer object is not
                            // needed once the array has been taken out.
                            json = array.getJSONObject(i);
                            ChatMsg msg = new ChatMsg();
                            // Every restored message gets type 9, the current local time rather
                            // than a server time, and the room's relateId.
                            msg.type = 9;
                            msg.time = System.currentTimeMillis();
                            msg.roomId = roomid;
                            msg.text = json.optString("content");
                            msg.parseExtends(msg.type, json);

                            //------下面是额外字段信息
                            JSONObject extendsJsonObj = json.optJSONObject("extends");
                            if (extendsJsonObj != null) {
                                msg.content = extendsJsonObj.optString("content");
                                msg.msgStyle = extendsJsonObj.optString("msg_style");
                                msg.appointColor = extendsJsonObj.optString("appoint_color");
                                msg.generalColor = extendsJsonObj.optString("general_color");
                                msg.is_guard = extendsJsonObj.optBoolean("is_guard");
                                JSONObject appointUserInfoJson = extendsJsonObj.optJSONObject("appoint_user_info");
                                if (appointUserInfoJson != null) {
                                    ChatMsg.AppointUserInfo userInfo = new ChatMsg.AppointUserInfo();
                                    userInfo.nickname = appointUserInfoJson.optString("nickname");
                                    userInfo.appointUid = appointUserInfoJson.optInt("uid");

                                    String newnobleStr = appointUserInfoJson.optString("new_noble");
                                    if (!TextUtils.isEmpty(newnobleStr)) {
                                        // new_noble arrives as a JSON string and is parsed with
                                        // Gson; an empty string leaves new_noble unset.
                                        userInfo.new_noble = new Gson().fromJson(newnobleStr, new TypeToken<NewNobleBean>() {
                                        }.getType());
                                    }
                                    msg.appointUserInfo = userInfo;
                                }
                                //------car_lights
                                if (extendsJsonObj.has("taillights")) {
                                    // Checked with has() first, so messages without taillights
                                    // never get taillightsList assigned here.
                                    JSONArray taillights = extendsJsonObj.optJSONArray("taillights");
                                    List<String> taillightsList = new ArrayList<>();
                                    for (int j = 0; j < taillights.length(); j++) {
                                        taillightsList.add(taillights.optString(j));
                                    }
                                    msg.taillightsList = taillightsList;
                                }
                            }
                            msgList.add(msg);
                        }
                        if (msgList.size() > 0) {
                            // Reversed before posting, so a server array [a, b, c] reaches
                            // listeners as [c, b, a]; an empty array still posts event 33 with an
                            // empty list.
                            Collections.reverse(msgList);
                        }

                        sendEventWithData(33, msgList);
                    } catch (JSONException e) {
                        HLog.log(LOG_TAG, "recentMsg parse error! " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {

            }
        });
    }

    /**
     * 请求申请连麦
     */
    public void applyLink(String prid, boolean isVideoAudio) {
        // Success needs errno 0, non-empty data and a non-empty linkid; anything else toasts the
        // retry string and posts event 23 with code -1.
        ProomNetUtils.applyMic(getRoomData().relateId, prid, isVideoAudio, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                boolean failed = false;
                if (response != null && !TextUtils.isEmpty(response.data) && response.errno == 0) {
                    try {
                        JSONObject json = new JSONObject(response.data);
                        String linkId = json.optString("linkid");

                        //绑定手机号处理
                        int error = json.optInt("sub_errno");
                        // sub_errno 10001 hands off to the bind-phone event and returns early: no
                        // linkId is stored, no toast is shown and no event 23 is posted.
                        if (error == 10001) {
                            try {
                                BindPhoneBean bindPhoneBean = JSONUtils.fromJson(BindPhoneBean.class, response.data);
                                MsgEvent<BindPhoneBean> msgEvent = new MsgEvent<BindPhoneBean>(602, bindPhoneBean);
                                EventBusManager.getInstance().getDefaultBus().post(msgEvent);
                            } catch (Exception e) {
                                // 不算作申请失败
                            }
                            return;
                        }

                        if (!TextUtils.isEmpty(linkId)) {
                            // applyLinkId is set before the event and the cache write, so a throw
                            // from either still leaves the id in place for cancelLink.
                            getRoomData().applyLinkId = linkId;
                            try {
                                sendEvent(23);
                                LivingLog.e(LOG_TAG, "linkApply success, linkID:" + linkId);
                                LinkMicCacheMgr.getInstance().saveApplyMicId(linkId);
                            } catch (Exception e) {
                                // 不算作申请失败
                            }
                        } else {
                            failed = true;
                        }
                    } catch (Exception e) {
                        failed = true;
                    }
                } else {
                    failed = true;
                }

                if (failed) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.login_failed_retry);
                    sendEventWithCode(23, -1, "");
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.login_failed_retry);
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(), message);
                }
                // Transport failures send the server errno and message with event 23, unlike the
                // -1 used for reply-level failures above.
                sendEventWithCode(23, errno, message);

                LivingLog.e(LOG_TAG, "linkApply failed, errno:" + errno);
            }
        });
    }

    /**
     * Applies for the first free seat of the feed's room.
     */
    public void applyLink(LiveFeed feed, boolean isVideoAudio) {
        // feed is used only for the null check; the request itself targets the relateId held in
        // room data.
        if (feed != null) {
            applyLink("0", isVideoAudio);
        }
    }

    /**
     * Cancels the application held in applyLinkId; with none stored it toasts and posts event 24
     * with code -2 instead of calling the server.
     */
    public void cancelLink(final boolean noToast) {
        if (TextUtils.isEmpty(getRoomData().applyLinkId)) {
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_message_request_canceled_tips);
            sendEventWithCode(24, -2, "");
            return;
        }
        cancelLinkById(noToast, getRoomData().applyLinkId);
    }

    /**
     * Empty ids, and calls made while a cancel is in flight, return without any event.
     */
    public void cancelLinkById(final boolean noToast, String linkId) {
        if (TextUtils.isEmpty(linkId)) {
            return;
        }

        if (isCancelling) {
            // 正在请求取消申请的接口
            return;
        }
        isCancelling = true;

        ProomNetUtils.removeLink(linkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                // Success clears both the in-memory applyLinkId and the cached apply id, so a
                // later cancelLink takes the -2 path.
                isCancelling = false;
                sendEvent(24);
                getRoomData().applyLinkId = "";
                LivingLog.e(LOG_TAG, "linkCancel success");
                // noToast being true is the case that shows the success toast here and the server
                // message on failure below.
                if (noToast) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "取消成功");
                }
                LinkMicCacheMgr.getInstance().saveApplyMicId("");
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                isCancelling = false;
                sendEventWithCode(24, errno, message);
                LivingLog.e(LOG_TAG, "linkCancel falied, errno:" + errno + ", msg:" + message);
                if (noToast) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToastText(BaseApplication.getContext(), message);
                    }
                }
            }
        });
    }

    /**
     * 请求连接连麦服务器
     */
    public void connectLink(String sn) {
        if (isConnecting) {
            //当前正在连接
            return;
        }

        // Both the link start id and sn are required; missing either posts event 21 with code -1
        // and passes linkStartId to cancelLinkById, which returns at once when that id is empty.
        if (TextUtils.isEmpty(getRoomData().linkStartId) || TextUtils.isEmpty(sn)) {
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_message_request_canceled_tips);
            sendEventWithCode(21, -1, "sn null || linkstartid null");
            cancelLinkById(false, getRoomData().linkStartId);
            return;
        }
        HLog.log("LinkStream_tag", "linkConnect start linkId:" + getRoomData().linkStartId + ", sn:" + sn);
        isConnecting = true;
        ProomNetUtils.fetchMicLayout(getRoomData().linkStartId, sn, new ModelRequestListener<LiveMicLayoutBean>() {
            @Override
            public void onAsyncResponse(LiveMicLayoutBean dataItem) {
            }

            @Override
            public void onResponse(LiveMicLayoutBean response) {
                // The layout bean in the reply is not read; success only caches the id and posts
                // event 21.
                isConnecting = false;
                // Caches getMyLinkId(), not linkStartId, which was the id used for the request.
                LinkMicCacheMgr.getInstance().saveLinkMicId(getRoomData().getMyLinkId());
                sendEvent(21);
                HLog.log("LinkStream_tag", "connect success linkId:" + getRoomData().getMyLinkId());
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, LiveMicLayoutBean response) {
                isConnecting = false;
                sendEventWithCode(21, errno, message);
                // This failure toast is a long one shown through the AppEnvLite context, unlike
                // the other failures here.
                ToastUtils.showLongToastText(AppEnvLite.getAppContext(), message);
                HLog.log("LinkStream_tag", "connect failed, errno:" + errno + ", msg:" + message + ", linkId:" + getRoomData().getMyLinkId());
            }
        });
    }

    /**
     * Finishes the link named by getMyLinkId; the id 0 and empty ids are dropped before any
     * request. The log line runs before the isEnding check, so a duplicate call is logged but not
     * sent.
     */
    public void endLink(String reason) {
        if (TextUtils.equals("0", getRoomData().getMyLinkId())) {
            //该非正常id不传给后台
            LivingLog.e(LOG_TAG, "not effect id");
            return;
        }

        if (TextUtils.isEmpty(getRoomData().getMyLinkId())) {
            HLog.log("LinkStream_tag", "linkEnd, linkId: null, reason: " + reason);
            return;
        }

        HLog.log("LinkStream_tag", "linkEnd, linkId:" + getRoomData().getMyLinkId() + ", reason: " + reason);

        if (isEnding) {
            //正在结束中
            return;
        }

        isEnding = true;

        ProomNetUtils.finishLink(getRoomData().getMyLinkId(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {

            }

            @Override
            public void onResponse(BaseBean response) {
                isEnding = false;
                HLog.log("LinkStream_tag", "linkEnd success linkId:" + getRoomData().getMyLinkId());
                // The cached link id is cleared with null here, while a successful cancel clears
                // the cached apply id with an empty string.
                LinkMicCacheMgr.getInstance().saveLinkMicId(null);
                sendEvent(22);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                isEnding = false;
                HLog.log("LinkStream_tag", "linkEnd failed, errno:" + errno + ", msg:" + message + ", linkId:" + getRoomData().getMyLinkId());
                sendEventWithCode(22, errno, message);
            }
        });
    }

    /**
     * Loads the mini game list for the stored feed's public room. Parsing and replacing miniGames
     * happen in onAsyncResponse; onResponse only posts event 15 when errno is 0, and a failure
     * empties the list without posting an event.
     */
    public void loadMiniGames() {
        if (getRoomData().liveFeed == null) {
            return;
        }

        class MiniGameHandler implements ModelRequestListener<BaseBean> {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {
                if(dataItem!=null&&dataItem.errno==0) {
                    List<LiveMiniGameBean> list = JSONUtils.parseList(LiveMiniGameBean[].class, dataItem.data);
                    // clear followed by addAll replaces the whole list, so entries from an earlier
                    // load never mix with the new ones.
                    getRoomData().miniGames.clear();
                    getRoomData().miniGames.addAll(list);
                }
            }

            @Override
            public void onResponse(BaseBean response) {
                if (response != null && response.errno == 0) {
                    sendEvent(15);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                getRoomData().miniGames.clear();
            }
        }

        ModelRequest request_mini_game = new ModelRequest<>(0, HttpConstant.MiniGame.gameUrl, new MiniGameHandler());
        if (getRoomData().liveFeed != null) {
            // prid is taken from the stored feed's publicroom field.
            request_mini_game.addGetParameter("prid", getRoomData().liveFeed.publicroom);
        }
        HttpClient.enqueue(request_mini_game);
    }


    /**
     * Reuses the admin link call with its arguments in other roles: relateId as the link id,
     * isFollow as the allow flag and requestId as the live id. Only a failure has an effect, a
     * toast.
     */
    public void updateProomState(boolean isFollow, String relateId, String requestId) {
        ProomNetUtils.applyMicAtPos(relateId, isFollow, requestId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.login_failed_retry);
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(), message);
                }
            }
        });
    }

    /**
     * content is what gets sent as "content". The atNickname argument is only used to decide whether
     * appoint_uid is sent. recoMsgType goes out as is_reco_msg and must not be null. A recoMsgType of
     * "0" sends appoint_uid only when atNickname is non-empty and occurs in content, "2" always sends
     * it, and any other value never does.
     */
    public void sendFeedMessage(String liveId, String hostUid, String content, String atUid, String atNickname, String recoMsgType, String boxId, final ModelRequestListener<BaseBean> listener) {
        // Each parameter is added as given; isbind is Y when the user has a mobile number, and
        // level is the user's level as a decimal string.
        ModelRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.FEED.chatSendUrl, listener);
        request.setResponseClass(CommentBean.class);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("content", content);
        request.addPostParameter("hostuid", hostUid);
        request.addPostParameter("isbind", UserUtils.hasMobile() ? "Y" : "N");
        request.addPostParameter("is_reco_msg", recoMsgType);
        request.addPostParameter("level", String.valueOf(UserUtils.getLevel()));
        request.addPostParameter("box_id", boxId);

        // Example: type 0 with content @nick hi and atNickname nick sends appoint_uid; with
        // atNickname other it is left out.
        if (recoMsgType.equals("0")) {
            if (!TextUtils.isEmpty(atNickname) && content.contains(atNickname)) {
                request.addPostParameter("appoint_uid", atUid);
            }
        } else if (recoMsgType.equals("2")) {
            request.addPostParameter("appoint_uid", atUid);
        }

        HttpClient.enqueue(request);
    }

    /**
     * Same request as sendFeedMessage plus floating_screen as a decimal string; appoint_uid
     * follows the same recoMsgType rules, so type 2 sends atUid even when atNickname is empty.
     */
    public void sendFeedMessageWithFloating(String liveId, String hostUid, String content, String atUid, String atNickname, String recoMsgType, String boxId, int floating_screen, final ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.FEED.chatSendUrl, listener);
        request.setResponseClass(CommentBean.class);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("content", content);
        request.addPostParameter("hostuid", hostUid);
        request.addPostParameter("isbind", UserUtils.hasMobile() ? "Y" : "N");
        request.addPostParameter("is_reco_msg", recoMsgType);
        request.addPostParameter("level", String.valueOf(UserUtils.getLevel()));
        request.addPostParameter("box_id", boxId);
        request.addPostParameter("floating_screen", String.valueOf(floating_screen));

        if (recoMsgType.equals("0")) {
            if (!TextUtils.isEmpty(atNickname) && content.contains(atNickname)) {
                request.addPostParameter("appoint_uid", atUid);
            }
        } else if (recoMsgType.equals("2")) {
            request.addPostParameter("appoint_uid", atUid);
        }

        HttpClient.enqueue(request);
    }

    /**
     * Fetches gift naming info with f=android_new through a SecurityPostModelRequest and posts the
     * NamingInfo as event 32 only when errno is 0; failures are ignored.
     */
    public void loadNamingInfo() {
        ModelRequestListener<NamingInfo> requestListener = new ModelRequestListener<NamingInfo>() {
            @Override
            public void onAsyncResponse(NamingInfo dataItem) {
            }

            @Override
            public void onResponse(NamingInfo response) {
                if (response != null && response.errno == 0) {
                    sendEventWithData(32, response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, NamingInfo response) {

            }
        };

        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("f", "android_new");

        String url = HttpUtils.appendQueryParams(HttpConstant.WALLET.giftNamingUrl, queryParams);
        final SecurityPostModelRequest request = new SecurityPostModelRequest(url, requestListener);
        HttpClient.enqueue(request);
    }
}
