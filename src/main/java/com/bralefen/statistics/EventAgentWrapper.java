/*
 * Turns app actions into analytics events for QHStatAgent. Most helpers pack their arguments into
 * a String map and pass it to the three-argument onEvent. That method drops the event until the
 * privacy-consent preference reads true, adds the cached user id under "__user__" and submits it.
 * Page, pause/resume and push calls skip the map and go straight to QHStatAgent behind the same
 * consent check. Static fields hold shared state: the cached uid, the AB test tag sent with each
 * event, and one map reused by the gift helpers.
 */
package com.bralefen.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.HLog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Set;

public class EventAgentWrapper {

    private static final String TAG = "EventAgentWrapper";
    /**
     * Cached user id attached to every map-based event. It is filled lazily from UserUtilsLite
     * while empty and, once non-empty, is not read again, so only setUid or a direct assignment to
     * this public field replaces it.
     */
    public static String uid = "";

    /**
     * Joins the context class name, tag and event name in onClickEvent.
     */
    public static final String NAME_DIVIDER = "_";

    public final static boolean QHC = true;

    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_TRACEID = "notification_traceid";
    public static final String NOTIFICATION_BATCH = "notification_batch";

    /**
     * Parameterless form: a null context returns at once, otherwise the event carries only the
     * "__user__" entry added downstream.
     */
    public static void onEvent(Context context, String event) {

        if (context == null) {
            return;
        }

        onEvent(context, event, null);
    }

    public static void onClickEvent(Context context, String tag, String event) {
        onClickEvent(context, tag, event, null);
    }

    /**
     * The event name starts with the calling context's simple class name, so the same tag and
     * event reported from two screens become two different events. For example, a HomeActivity
     * context with tag "banner" and event "click" gives "HomeActivity_banner_click". A null
     * context, tag or event drops the event.
     */
    public static void onClickEvent(Context context, String tag, String event, HashMap<String, String> paramHashMap) {

        if (context == null || tag == null || event == null) {
            return;
        }
        final String full = context.getClass().getSimpleName() + NAME_DIVIDER + tag + NAME_DIVIDER + event;
        onEvent(context, full, paramHashMap);
    }

    /**
     * Central sink for map-based events. Consent is checked before anything else, so nothing
     * reaches the SDK before the flag is set. The caller's map is written to rather than rebuilt,
     * so maps passed in, including EasyMap instances and the shared gift map, come back holding
     * the "__user__" key.
     */
    public static void onEvent(Context context, String eventName, HashMap<String, String> paramHashMap) {
        // The preference defaults to false, so nothing is reported until the consent flag has been
        // stored as true.
        if (!PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
            return;
        }

        if (context == null) {
            return;
        }
        // A null map becomes an empty one so the user id can still be attached.
        if (paramHashMap == null) {
            paramHashMap = new HashMap<>();
        }
        // A null or empty uid triggers a lookup; if that lookup is also empty, the next event
        // looks again.
        if (TextUtils.isEmpty(uid)) {
            uid = UserUtilsLite.getUid();
        }
        // Overwrites any "__user__" entry the caller put in the map.
        paramHashMap.put("__user__", uid);
        // Fixed SDK options go with every event: the literal 1, upload level L5, sampling plan A,
        // the main-page AB test key and the static abTestTag.
        QHStatAgent.onEvent(context, eventName, paramHashMap,
                1,
                QHStatAgent.DataUploadLevel.L5,
                QHStatAgent.SamplingPlan.A, Statistics.MAIN_PAGE_ABTEST, abTestTag);
    }

    /**
     * Chainable map, e.g. new EasyMap("page", "live").with("type", "1").
     */
    public static class EasyMap extends HashMap<String, String> {
        /**
         * Starts the map with one entry; with() returns the same instance so puts can be chained,
         * and a repeated key keeps its last value.
         */
        public EasyMap(String key, String value) {
            put(key , value);
        }

        public EasyMap with(String key, String value) {
            put(key, value);
            return this;
        }
    }

    /**
     * Passed unchanged to QHStatAgent.onEvent with every map-based event.
     */
    private static AbTestTag abTestTag;

    /**
     * One-pair shorthand; HashMap accepts a null key or value, so either is stored as given.
     */
    public static void onEvent(Context context, String eventName, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        onEvent(context, eventName, map);
    }

    /**
     * Two-pair shorthand; if key1 equals key2, only value2 is kept.
     */
    public static void onEvent(Context context, String eventName, String key1, String value1, String key2, String value2) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key1, value1);
        map.put(key2, value2);
        onEvent(context, eventName, map);
    }

    public static void onClickToDynamic(Context context, String hasNews, String entrance) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("new", hasNews);
        map.put("entrance", entrance);
        onEvent(context, "post_in", map);
    }

    /**
     * Here "uid" holds the followed anchor's id; the viewer's own id still goes under "__user__".
     */
    public static void onFocuseEvent(Context context, String anchorId, String liveId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", anchorId);
        map.put("liveid", liveId);
        onEvent(context, "focuse_event", map);
    }

    public static void switchTabFragment(Context context, String anchorId, String recommentId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", anchorId);
        map.put("recommentid", recommentId);
        onEvent(context, "switch_recomment_tab", map);
    }

    public static void onFocuseCancelEvent(Context context, String anchorId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", anchorId);
        onEvent(context, "cancel_focuse_event", map);
    }

    public static void onContentShare(Context context, String channel, String relatedId, String page, String type) {
        // The short form fills both origin fields with empty strings, so share events always carry
        // the same six keys plus "__user__".
        onContentShare(context, channel, relatedId, page, type, "", "");
    }

    public static void onContentShare(Context context, String channel, String relatedId, String page, String type, String origin_liveid, String origin_liveAuthorId) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", channel);
        map.put("relatedId", relatedId);
        map.put("page", page);
        map.put("type", type);
        map.put("origin_liveid", origin_liveid);
        map.put("origin_authorid", origin_liveAuthorId);
        onEvent(context, "share_event", map);
    }

    /**
     * The int position is sent as text, e.g. 3 becomes "3".
     */
    public static void onAdsClick(Context context, String aid, int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("aid", aid);
        map.put("position", String.valueOf(position));
        onEvent(context, "ads_click", map);
    }

    public static void onPaymentBannerClick(Context context, String activity_id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("activity_id", activity_id);
        onEvent(context, "payment_banner_click", map);
    }

    /**
     * The same map is sent under two event names, one after the other. The second call finds
     * "__user__" already present and rewrites it from the cached uid. isCommon chooses "common" or
     * "author" for publicroom_enter; the int and long values are stringified.
     */
    public static void onProomWatchTimeEvent(Context context, String from, long begin, long watchTime, String liveid, String tag, int tagPos, String authorId, int hotPos, String mode, boolean isCommon, String prid, String serverAuthorId, String tjdot) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("startTime", String.valueOf(begin));
        map.put("watchTime", String.valueOf(watchTime));
        map.put("liveid", liveid);
        map.put("tag", tag);
        map.put("tagPosition", String.valueOf(tagPos));
        map.put("from", from);
        map.put("authorId", authorId);
        map.put("hot_position", String.valueOf(hotPos));
        map.put("publicroom_enter", isCommon ? "common" : "author");
        map.put("publicroom_mode", mode);
        map.put("publicroomid", prid);
        map.put("pubauthorid", serverAuthorId);
        map.put("tjdot", tjdot);

        onEvent(context, "living_watch_time_event", map);
        onEvent(context, "pelmevio_room_play_time", map);

        HLog.log(TAG, "watch_time-----》proom, watche time = " + watchTime + ", proom id = " + ", mode:" + mode + ", authorId:" + authorId + ", prid:" + prid + ", pubAuthor:" + serverAuthorId);
    }

    public static void onProomLinkWindowClick(Context context, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        onEvent(context, "publicroom_linkwindow", map);
    }

    /**
     * 1 maps to "standard", 2 to "free" and 3 to "fm". Any other value leaves "model" out, and the
     * event is still sent with only the user entry.
     */
    public static void onProomLinkApply(Context context, int model) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (model == 1) {
            map.put("model", "standard");
        } else if (model == 2) {
            map.put("model", "free");
        } else if (model == 3) {
            map.put("model", "fm");//电台模式
        }
        onEvent(context, "publicroom_apply_link", map);
    }

    /**
     * Page start goes straight to QHStatAgent with the tag as the page name, behind the consent
     * check. The tag is also logged to logcat under "pathTracer start". FragmentTracer keeps these
     * starts and ends paired.
     */
    public static void onPagestart(Context ctx, String tag) {
        if (!PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
            return;
        }
        Log.d("pathTracer start", tag);
        QHStatAgent.onPageStart(ctx, tag);
    }

    /**
     * The counterpart of onPagestart: it takes the same tag and is gated and logged the same way.
     */
    public static void onPageEnd(Context ctx, String tag) {
        if (!PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
            return;
        }
        Log.d("pathTracer end", tag);
        QHStatAgent.onPageEnd(ctx, tag);
    }

    /**
     * Session pause and resume reach the SDK only after consent; before that, both are ignored.
     */
    public static void onPause(Context ctx) {
        if (!PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
            return;
        }
        QHStatAgent.onPause(ctx);
    }

    public static void onResume(Context ctx) {
        if (!PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
            return;
        }
        QHStatAgent.onResume(ctx);
    }

    /**
     * The type is formatted into the event name, so "phone" gives "login_success_phone" and a null
     * type gives "login_success_null".
     */
    public static void onLogingSucessEvent(Context context, String type) {
        onEvent(context, String.format("login_success_%s", type));
    }

    /**
     * Same naming scheme as the login event, with the prefix "active_success_".
     */
    public static void onActiveSucessEvent(Context context, String type){
        onEvent(context, String.format("active_success_%s", type));
    }

    /**
     * The int from is sent as text. String.valueOf turns a null MD5 into the text "null" rather
     * than a null value, unlike the other fields.
     */
    public static void onShareSuccess(Context context, String channel, String relatedId, int from, String messageIdMd5, String page, String type, String origin_liveid, String origin_liveAuthorId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", channel);
        map.put("relatedId", relatedId);
        map.put("from", String.valueOf(from));
        map.put("textMD5", String.valueOf(messageIdMd5));
        map.put("page", page);
        map.put("type", type);
        map.put("origin_liveid", origin_liveid);
        map.put("origin_authorid", origin_liveAuthorId);
        onEvent(context, "share_content_success", map);
    }

    /**
     * The failure reason is sent under the key "errCode".
     */
    public static void onShareFailed(Context context, String channel, String relatedId, int from, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", channel);
        map.put("relatedId", relatedId);
        map.put("from", String.valueOf(from));
        map.put("errCode", reason);
        onEvent(context, "share_content_failed", map);
    }

    public static void onShareCancel(Context context, String channel, String relatedId, int from) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", channel);
        map.put("relatedId", relatedId);
        map.put("from", String.valueOf(from));
        onEvent(context, "share_content_cancel", map);
    }

    /**
     * Returns without reporting when either enum is null. Otherwise their constant names, from
     * Enum.name(), become the "channel" and "status" values.
     */
    public static void onPayment(Context context, Events.PaymentChannel channel, Events.PaymentStatus status) {
        if (!PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
            return;
        }
        if (channel == null || status == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", channel.name());
        map.put("status", status.name());
        onEvent(context, Events.PAYMENT_EVENT, map);
    }

    /**
     * Forwards the push details unchanged to QHStatAgent.onPushEvent once consent is given.
     */
    public static void onPushEvent(Context context, String pushid, int executemode, String messagetype) {
        if (!PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
            return;
        }
        QHStatAgent.onPushEvent(context, pushid, executemode, messagetype);
    }

    public static void onRecordCommentsBlock(Context context, String liveID, String uid, String viewerID) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("liveID", liveID);
        map.put("uid", uid);
        map.put("viewerID", viewerID);
        onEvent(context, "record_comments_block", map);
    }

    public static void onRecordAddBlacklist(Context context, String uid, String viewerID) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("viewerID", viewerID);
        onEvent(context, "record_add_blacklist", map);
    }

    public static void onRecordFeipingSend(Context context, String liveID, String uid, String viewerID, int viewerRank, int piaopingType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("liveID", liveID);
        map.put("uid", uid);
        map.put("viewerID", viewerID);
        map.put("viewerRank", String.valueOf(viewerRank));
        map.put("piaopingType", String.valueOf(piaopingType));
        onEvent(context, "record_feiping_send", map);
    }

    /**
     * The int type goes under "from" as text. The display and enter events below add a "batch" key
     * that this one lacks.
     */
    public static void onReceiveNotification(Context context, int type, String traceID) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", String.valueOf(type));
        map.put("traceID", traceID);
        onEvent(context, "receive_notification", map);
    }

    public static void onEnterFromNotification(Context context, int type, String traceID, String batchID) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", String.valueOf(type));
        map.put("traceID", traceID);
        map.put("batch", batchID);
        onEvent(context, "enter_from_notification", map);
    }

    public static void onDisplayNotification(Context context, int type, String traceID, String batchID) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", String.valueOf(type));
        map.put("traceID", traceID);
        map.put("batch", batchID);
        onEvent(context, "display_notification", map);
    }

    public static void onCheckUpdateClickEvent(Context context, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        onEvent(context, "check_update_click", map);
    }

    public static void onShareButtonClick(Context context, String page) {
        // The EasyMap passed here also gains the "__user__" entry inside onEvent.
        onEvent(context, "share_button_click", new EasyMap("page", page));
    }

    /**
     * A null uri sends nothing. Besides the full string under "uri" and the path, each query
     * parameter becomes its own entry. Those entries are added last, so a query key named "uri" or
     * "path" replaces the earlier value. A query of id=5&from=push adds id "5" and from "push".
     */
    public static void onUriJump(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uri", uri.toString());
        map.put("path", uri.getPath());

        Set<String> paramsSet = uri.getQueryParameterNames();
        if (paramsSet != null) {
            for (String key : paramsSet) {
                // For a key that repeats in the query, getQueryParameter returns only the first
                // value, so later values of that key are not sent.
                map.put(key, uri.getQueryParameter(key));
            }
        }
        onEvent(context, "uri_jump", map);
    }

    /**
     * These three send the event name alone, with only the user entry as a parameter.
     */
    public static void enterGenderMale(Context context) {
        onEvent(context, Events.LOCAL_ENTER_GENDER_MALE);
    }

    public static void enterGenderAll(Context context) {
        onEvent(context, Events.LOCAL_ENTER_GENDER_ALL);
    }

    public static void enterGenderFemale(Context context) {
        onEvent(context, Events.LOCAL_ENTER_GENDER_FEMALE);
    }

    public static void onReChargeClick(Context context, String recharge_type, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("recharge_type", recharge_type);
        map.put("uid", uid);
        onEvent(context, Events.RECHARGE_TYPE_CLICK, map);
    }

    /**
     * One map reused by giftSwitch and giftRepeatSend. Each call clears it first so keys from the
     * other event do not carry over, and onEvent puts "__user__" back into it on every use.
     */
    private static HashMap<String, String> giftSwitchHashMap = new HashMap<>();

    public static void giftSwitch(Context context, String category) {
        giftSwitchHashMap.clear();
        giftSwitchHashMap.put("categoryid", category);
        onEvent(context, "gift_switch", giftSwitchHashMap);
    }

    public static void giftRepeatSend(Context context, String category, long type) {
        giftSwitchHashMap.clear();
        // The category argument is stored under "type" and the long argument under "number".
        giftSwitchHashMap.put("type", category);
        giftSwitchHashMap.put("number", String.valueOf(type));
        onEvent(context, "gift_fix_amount", giftSwitchHashMap);
    }

    /**
     * Replaces the cached id; a null or empty value makes the next event fetch it again from
     * UserUtilsLite.
     */
    public static void setUid(String uid) {
        EventAgentWrapper.uid = uid;
    }

    public static void onHitwordSendEvent(Context context, String word) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("str", word);
        onEvent(context, "hitword_send", map);
    }

    public static void sendBackpackSuccess(Context context, String userID, String itemID) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userID", userID);
        map.put("itemID", itemID);
        onEvent(context, "item_use_success", map);
    }

    public static void sendBackpackFail(Context context, String userID, String itemID, String errcode, String errmsg) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userID", userID);
        map.put("itemID", itemID);
        map.put("errcode", errcode);
        map.put("errmsg", errmsg);
        onEvent(context, "item_use_failed", map);
    }

    /**
     * live_status is set only when hasStatus is true. A VR live gives "0". Otherwise liveStatus
     * "not" gives "0", "offline" gives "2", and any other value, null included, gives "1".
     */
    public static void onOpenGiftPanel(Context context,boolean hasStatus, boolean isVrLive, String liveStatus, String which) {
        String live_status = "";
        if(hasStatus) {
            if (isVrLive) {
                live_status = "0";
            } else {
                if ("not".equals(liveStatus)) {
                    live_status = "0";
                } else if ("offline".equals(liveStatus)) {
                    live_status = "2";
                } else {
                    live_status = "1";
                }
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("which", which);
        // When hasStatus is false, live_status is still empty and the key is left out of the map.
        if(!TextUtils.isEmpty(live_status)) {
            map.put("live_status", live_status);
        }
        onEvent(context, "pelmevio_gift_panel_open", map);
    }

    public static void onOnclickSearchRoom(Context context, String type, String liveStatus) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("live_status", liveStatus);
        onEvent(context, "pelmevio_search_room_click_room", map);
    }

    /**
     * Reports the time elapsed since timestamp, so timestamp must come from
     * System.currentTimeMillis; a start 1500 ms earlier gives time "1500". The application context
     * is used, so callers pass none.
     */
    public static void webViewLoadEvent(String type,long timestamp) {
        long time = System.currentTimeMillis() - timestamp;
        Context context = AppEnvLite.getAppContext();
        onEvent(context, "pelmevio_popup_outsideRoom_loadingTime", "time", String.valueOf(time), "type", type);
    }

    /**
     * Also stamps the click with the current wall-clock time in milliseconds.
     */
    public static void clickMessageJumpToRoom(String userId,String anchorId) {
        Context context = AppEnvLite.getAppContext();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("anchorId", anchorId);
        map.put("time", String.valueOf(System.currentTimeMillis()));
        onEvent(context, "pelmevio_message_click_room", map);
    }
    /**
     * Thin wrappers that pass an Events constant and two key/value pairs to the two-pair
     * shorthand.
     */
    public static void click__chat_detailpage_1v1(Context context, String uid, String isFree) {
        onEvent(context, Events.CLICK__CHAT_DETAILPAGE_1V1, "uid", uid, "free", isFree);
    }

    public static void pay_detailpage_1v1(Context context, String uid, String action) {
        onEvent(context, Events.PAY_DETAILPAGE_1V1, "uid", uid, "action", action);
    }

    public static void click_cover_homepage_1v1(Context context, String cover, String uid, String position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cover", cover);
        map.put("uid", uid);
        map.put("position", position);
        onEvent(context, Events.CLICK_COVER_HOMEPAGE_1V1, map);
    }

    public static void click_impression_homepage_1v1(Context context, String location, String position) {
        onEvent(context, Events.CLICK_IMPRESSION_HOMEPAGE_1V1, "location", location, "position", position);
    }

    public static void onFlyViewClick(Context context, int from, String roomId, String authorId, String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(from));
        map.put("roomid", roomId);
        map.put("author", authorId);
        map.put("uid", userId);
        onEvent(context, "click_fly_view", map);
    }

    public static void onPlayRecordFlyClick(Context context, String roomId, String originAuthor, String author, String videoId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomid", roomId);
        map.put("origin_author", originAuthor);
        map.put("author", author);
        map.put("videoid", videoId);
        onEvent(context, "click_play_record_fly", map);
    }

    public static void onPlayRecordFlySend(Context context, String roomId, String source, String videoId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomid", roomId);
        map.put("source", source);
        map.put("videoid", videoId);
        onEvent(context, "send_play_record_fly", map);
    }

    /** The watch-room recorder: closed without a video, recording stopped by the user, a video made. */
    public static void onCloseRecordVideoClick(Context context, String roomId, String entrance) {
        onRecordEvent(context, "close_record_video_click", roomId, entrance);
    }

    public static void onPlayRecordSubClick(Context context, String roomId, String entrance) {
        onRecordEvent(context, "play_record_sub_click", roomId, entrance);
    }

    public static void onPlayRecordSuccess(Context context, String roomId, String entrance) {
        onRecordEvent(context, Events.PLAY_RECORD_SUCCESS, roomId, entrance);
    }

    /** A recorded video shared to a channel from its publish page. */
    public static void onCommonRecordShareClick(Context context, String channel) {
        onEvent(context, "common_record_share_click", "channel", channel);
    }

    /** A video shared from its publish page; event tells which kind of video it was. */
    public static void onPublishVideoShareClick(Context context, String event, String channel) {
        onEvent(context, event, "channel", channel);
    }

    /**
     * Shared by the three recorder events; each sends the room id and entrance under fixed keys.
     */
    private static void onRecordEvent(Context context, String event, String roomId, String entrance) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomid", roomId);
        map.put("entrance", entrance);
        onEvent(context, event, map);
    }

    /**
     * Leaving the bar; type tells how (0 from the cover, 1 while the guide is ready, 2 otherwise, 3
     * during a link).
     */
    public static void onBarExit(Context context, int type) {
        onEvent(context, "bar_exit", "type", String.valueOf(type));
    }

    /**
     * Entering the bar: the user and the entry time in seconds.
     */
    public static void onBarEnter(Context context, String userId, long time) {
        onEvent(context, "bar_enter", "userid", userId, "time", String.valueOf(time));
    }

    /**
     * A topic change: linking is 1 during a link, else 0; result is 0 on success, 1 on failure.
     */
    public static void onBarTopic(Context context, int linking, int result) {
        onEvent(context, "bar_topic", "linking", String.valueOf(linking), "result", String.valueOf(result));
    }

    /**
     * The answer to a drink (cheers) invite: type 1 rejected, 0 accepted.
     */
    public static void onBarDrinkInvite(Context context, String userId, String inviteId, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("inviteid", inviteId);
        map.put("type", String.valueOf(type));
        onEvent(context, "bar_drink_invite", map);
    }

    /**
     * A game invite: result is 0 when sent, 1 when it failed.
     */
    public static void onBarGameInvite(Context context, String gameId, int result) {
        onEvent(context, "bar_game_invite", "gameid", gameId, "result", String.valueOf(result));
    }

    public static void onFocusSuccess(Context context, int from) {
        onEvent(context, "focus_success", "from", String.valueOf(from));
    }

    public static void onLiveTabClick(Context context, int position, String rankName) {
        onEvent(context, "live_tab_click", "position", String.valueOf(position), "rank_name", rankName);
    }

    /** position is the farthest item seen in the tab. */
    public static void onLiveTabBrowse(Context context, String rankName, int position) {
        onEvent(context, "live_tab_browse", "rank_name", rankName, "position", String.valueOf(position));
    }

    public static void onVideoTabClick(Context context, int position, String rankName) {
        onEvent(context, "video_tab_click", "position", String.valueOf(position), "rank_name", rankName);
    }

    public static void onVideoTabBrowse(Context context, String tabId, int position) {
        onEvent(context, "video_tab_browse", "tab", tabId, "position", String.valueOf(position));
    }

    public static void onFeedImageBrowse(Context context, String feedId, int position) {
        onEvent(context, "feed_image_browse", "relateid", feedId, "position", String.valueOf(position));
    }

    /** A song sung in the live room: where it was picked from and how far it played (ms). */
    public static void onSingerSing(Context context, String from, int positionMs) {
        onEvent(context, "k_singer_sing", "from", from, "position", String.valueOf(positionMs));
    }

    /** Time spent on a detail page (ms, as text) for a feed, with the viewer's uid. */
    public static void onEnterDetailEvent(Context context, String type, String relateId, String uid, String duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("relateid", relateId);
        map.put("uid", uid);
        map.put("duration", duration);
        onEvent(context, "enter_detail", map);
    }

    public static void onBannerShowEvent(Context context, String target, String rank, int position) {
        onBannerEvent(context, "banner_show", target, rank, position);
    }

    public static void onBannerClickEvent(Context context, String target, String rank, int position) {
        onBannerEvent(context, "banner_click", target, rank, position);
    }

    /**
     * Shared body for banner show and click; only the event name differs, and position is sent as
     * text.
     */
    private static void onBannerEvent(Context context, String eventName, String target, String rank, int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("target", target);
        map.put("rank", rank);
        map.put("position", String.valueOf(position));
        onEvent(context, eventName, map);
    }

    // 年度福袋（世界红包）
    public static void yearbag_click(Context context) {
        onEvent(context, Events.YEARBAG_CLICK);
    }

    public static void yearbag_listbar(Context context) {
        onEvent(context, Events.YEARBAG_LISTBAR);
    }

    public static void yearbag_list_click(Context context) {
        onEvent(context, Events.YEARBAG_LIST_CLICK);
    }

    public static void yearbag_notice(Context context) {
        onEvent(context, Events.YEARBAG_NOTICE);
    }

    public static void yearbag_toroom(Context context) {
        onEvent(context, Events.YEARBAG_TOROOM);
    }

    /** The record button of a watched room. */
    public static void onPlayRecordClick(Context context, String roomId, String authorId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomid", roomId);
        map.put("author", authorId);
        onEvent(context, "click_play_record", map);
    }

    public static void clickGiftCate(Context context, String categoryId) {
        onEvent(context, "click_gift_category", "category_id", categoryId);
    }

    public static void showGiftCatePageNum(Context context, String categoryId, String pageNum) {
        onEvent(context, "show_gift_category_page", "category_id", categoryId, "page", pageNum);
    }

    public static void selectGiftId(Context context, String giftId) {
        onEvent(context, "select_gift", "giftid", giftId);
    }

    public static void sendBackpackCancel(Context context, String userID, String itemID, String title, String content) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userID", userID);
        map.put("itemID", itemID);
        map.put("title", title);
        map.put("content", content);
        onEvent(context, "item_use_cancel", map);
    }

    /**
     * The duration is sent as the raw long in text form, in whatever unit the caller measured.
     */
    public static void onLiveEnterTimeEvent(Context context, String sn, long duration) {
        onEvent(context, "live_enter_time", "sn", sn, "duration", String.valueOf(duration));
    }

    public static void onShareDistrict(Context context, String channel) {
        onEvent(context, "share_district", "channel", channel);
    }

    public static void onReplayEvent(Context context, String from, String relateId, String channel) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", from);
        map.put("relateid", relateId);
        map.put("channel", channel);
        onEvent(context, "replay_enter", map);
    }

    public static void onReplayFromEnterEvent(Context context, String timestamp, String userId, String replayId, String type, String tagPosition, String tag, String platform, String token) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ts", timestamp);
        map.put("uid", userId);
        map.put("replayid", replayId);
        map.put("type", type);
        map.put("tagPosition", tagPosition);
        map.put("tag", tag);
        map.put("platform", platform);
        map.put("token", token);
        onEvent(context, "replay_from_enter", map);
    }

    public static void onReplayWatchTimeEvent(Context context, long startTime, long watchTime, String replayId, String tag, int tagPosition) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("startTime", String.valueOf(startTime));
        map.put("watchTime", String.valueOf(watchTime));
        map.put("replayid", replayId);
        map.put("tag", tag);
        map.put("tagPosition", String.valueOf(tagPosition));
        onEvent(context, "replay_watch_time_event", map);
    }

    /** A secret live ended: who streamed it, on which device model, for how long. */
    public static void onSecretLiveEvent(Context context, String event, String uid, String model, long duration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("model", model);
        params.put("duration", String.valueOf(duration));
        onEvent(context, event, params);
    }

    public static void onEnterMessagePage(Context context, String from) {
        onEvent(context, "enter_message_page", new EasyMap("from", from));
    }

    public static void onBeginLiveCoverSelectEvent(Context context) {
        onEvent(context, "begin_live_cover_select");
    }

    /** Hardware encoding failed on this device, so the live starts soft-encoded. */
    public static void onHardRecorderFailed(Context context, String version) {
        onEvent(context, "hard_recorder_failed", "version", version);
    }

    public static void onStartLiveWithTopicClickEvent(Context context, String uid) {
        onEvent(context, "start_live_with_topic", "uid", uid);
    }

    /**
     * watchSeconds and the other values pass through as given, without conversion.
     */
    public static void recordVideoWatchTime(Context context, String relateId, String watchSeconds, String rid, String from, String uid, String extra) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("relateid", relateId);
        map.put("watchTime", watchSeconds);
        map.put("rid", rid);
        map.put("from", from);
        map.put("uid", uid);
        map.put("extra", extra);
        onEvent(context, "video_watch_time", map);
    }

    /**
     * The int count is sent as text under "count".
     */
    public static void recordVideosWatchCount(Context context, int count) {
        onEvent(context, "videos_watch_count", "count", String.valueOf(count));
    }

    public static void onShowLiveLargeSubtitle(Context context) {
        onEvent(context, "show_live_large_subtitle");
    }

    public static void onLiveBusiness(Context context, String url) {
        onEvent(context, "live_business", "url", url);
    }

    public static void activityLabelViewClickUrl(Context context, String url) {
        onEvent(context, "activity_label_view_click", "url", url);
    }

    public static void onSunshineListClickEvent(Context context, String uid) {
        onEvent(context, "sunshine_list_click", "uid", uid);
    }

    /** How many topics were picked when a video publish page is left. */
    public static void onSelectTotalTopicStat(Context context, String count) {
        onEvent(context, "select_total_topic", "count", count);
    }
}
