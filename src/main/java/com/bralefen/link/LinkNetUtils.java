/*
 * Static helpers that each build one HTTP request to HttpConstant.liveHost and queue it, covering
 * live-room linking (apply, invite, confirm, connect, switch stream, kick, quit) and PK battles
 * (invite, start, accept, stop, match, logs, contributions, awards). Every method fills in its
 * parameters and passes the request to HttpClient.addRequest, and results come back through the
 * caller's listener. Two request styles appear: plain-http ModelRequest with query parameters, and
 * https SecurityPostModelRequest, whose URL carries f=android_new and whose fields go into the
 * secure POST body. The refuse-invite pair keeps the flag cached in UserUtils in step with the
 * server and reports changes through a SettingActivity listener.
 */
package com.bralefen.link;

import android.text.TextUtils;

import com.bralefen.me.SettingActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.views.PKCompetitionConfirmView;
import com.bralefen.user.UserUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.LinkPkContribution;
import com.prinono.zego.bean.PKMatchBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields and enforces no call order. Callers must carry ids such as applyid, inviteid,
 * linkid and pkid from one call to the next themselves.
 */
public class LinkNetUtils {


    /**
     * allow is encoded as "Y" or "N" rather than as a boolean string, so allow=true yields
     * liveid=…&allow=Y.
     */
    public static void allowLink(String liveid, boolean allow, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/allowLink", listener);
        request.addGetParameter("liveid", liveid);
        request.addGetParameter("allow", allow ? "Y" : "N");
        HttpClient.addRequest(request);
    }


    /**
     * Sends only liveid. The listener receives whatever the prepare endpoint returns.
     */
    public static void prepareLink(String liveid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/prepare", listener);
        request.addGetParameter("liveid", liveid);
        HttpClient.addRequest(request);
    }

    /**
     * Queries the link list for one room, keyed by liveid.
     */
    public static void getLinkList(String liveid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/list", listener);
        request.addGetParameter("liveid", liveid);
        HttpClient.addRequest(request);
    }

    /**
     * islinkmic selects the endpoint, /linkMic/switchStream when true and /link/switchStream when
     * false. The liveid, sn and link parameters are sent identically in both cases.
     */
    public static void switchStream(String sn,String liveid, String link,boolean islinkmic, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + (islinkmic?"/linkMic/switchStream":"/link/switchStream"), listener);
        request.addGetParameter("liveid", liveid);
        request.addGetParameter("sn", sn);
        request.addGetParameter("link", link);
        HttpClient.addRequest(request);
    }

    /**
     * filterpk 是否需要过滤pk中主播，请求参数添加pk=1，固定参数，在PK对战中的主播不会被查询。
     */
    public static void getLinkFriends(String uid, int offset, boolean filterpk, ModelRequestListener listener) {
        // The server's liveid parameter is filled from uid. pk=1 is added only when filterpk is
        // true; when it is false the parameter is left out entirely rather than sent as 0.
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/friends", listener);
        request.addGetParameter("liveid", uid);
        request.addGetParameter("offset", offset + "");
        if (filterpk)
            request.addGetParameter("pk","1");
        HttpClient.addRequest(request);
    }


    /**
     * Page size is fixed at num=20 here, so callers page through results only by changing offset.
     * offset is sent as its decimal text.
     */
    public static void recommendLinkPk(String uid, int offset, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/recLinkPk", listener);
        request.addGetParameter("liveid", uid);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("num", "20");
        HttpClient.addRequest(request);
    }

    /**
     * Uses https and a secure POST, with f=android_new added to the query by HttpUtils.buildUrl.
     * The token field is read from UserUtils.getToken() at call time, and offset is sent as
     * decimal text.
     */
    public static void getPkLog(String token, int offest, ModelRequestListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/LinkPk/getPkLog", params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(1, url, listener);
        request.addSecurityPostParameter("token", (Object) UserUtils.getToken());
        request.addSecurityPostParameter("offset", (Object) String.valueOf(offest));
        HttpClient.addRequest(request);
    }

    /**
     * The only method in the class that returns the HttpTask from HttpClient.addRequest; all the
     * others discard it.
     */
    public static HttpTask applyLink(String liveid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/apply", listener);
        request.addGetParameter("liveid", liveid);
        return HttpClient.addRequest(request);
    }

    /**
     * Keyed only by applyid. Compare cancelLinkApply, which hits /link/applyCancel with the same
     * single parameter.
     */
    public static void abandonLink(String applyid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/abandon", listener);
        request.addGetParameter("applyid", applyid);
        HttpClient.addRequest(request);
    }


    /**
     * position is always sent with the same fixed value, whatever the caller passes; only applyid
     * and sn vary.
     */
    public static void confirmLink(String applyid, String sn, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/confirm", listener);
        request.addGetParameter("applyid", applyid);
        request.addGetParameter("sn", sn);
        request.addGetParameter("position", "11");
        HttpClient.addRequest(request);
    }

    /**
     * Takes the same single applyid parameter as abandonLink but targets /link/applyCancel.
     */
    public static void cancelLinkApply(String applyid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/applyCancel", listener);
        request.addGetParameter("applyid", applyid);
        HttpClient.addRequest(request);
    }

    /**
     * Sends both applyid and sn; the order of the arguments (sn first) differs from confirmLink's.
     */
    public static void connectLink(String sn, String applyid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/connect", listener);
        request.addGetParameter("applyid", applyid);
        request.addGetParameter("sn", sn);
        HttpClient.addRequest(request);
    }

    /**
     * Ends a link identified by applyid, whereas quitLink and kickLinkGuest identify the link by
     * linkid.
     */
    public static void disconnectLink(String applyid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/disconnect", listener);
        request.addGetParameter("applyid", applyid);
        HttpClient.addRequest(request);
    }

    /**
     * Removes one guest, identified by guest uid, from the link identified by linkid.
     */
    public static void kickLinkGuest(String guestUid, String linkId, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/kick", listener);
        request.addGetParameter("guest", guestUid);
        request.addGetParameter("linkid", linkId);
        HttpClient.addRequest(request);
    }

    /**
     * Leaves the link identified by linkid; no user id is sent.
     */
    public static void quitLink(String linkId, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/quit", listener);
        request.addGetParameter("linkid", linkId);
        HttpClient.addRequest(request);
    }

    /**
     * Shares the /link/invite endpoint with invitePk, but sends no pk flag and always sends
     * pk_type=1. invitePk instead sends pk=1 together with the caller's type and the PK settings.
     */
    public static void inviteLink(String masterId, String guestId, String guestFeedId, String inviteId, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/invite", listener);
        request.addGetParameter("liveid", masterId);
        request.addGetParameter("guest", guestId);
        request.addGetParameter("guest_liveid", guestFeedId);
        request.addGetParameter("from", inviteId);
        request.addGetParameter("pk_type", "1");
        HttpClient.addRequest(request);
    }

    /**
     * All three values are passed through as strings unchanged, so callers handle any numeric
     * formatting of num and offset.
     */
    public static void searchPkUser(String text, String num, String offset, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/searchPKUser", listener);
        request.addGetParameter("keyword", text);
        request.addGetParameter("num", num);
        request.addGetParameter("offset", offset);
        HttpClient.addRequest(request);
    }

    /**
     * Secure POST to /linkPk/getContributionList. The listener is typed to LinkPkContribution,
     * unlike most untyped listeners here.
     */
    public static void getPkContributionList(String width, String roomID, String offset, String uid, ModelRequestListener<LinkPkContribution> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/getContributionList", params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("offset", (Object) width);
        request.addSecurityPostParameter("pkid", (Object) roomID);
        request.addSecurityPostParameter("player", (Object) offset);
        request.addSecurityPostParameter("uid", (Object) uid);
        HttpClient.addRequest(request);
    }

    /**
     * Numeric arguments are turned into text with String.valueOf. For example pktime=300,
     * reward=50, type=2 sends time_limit=300, award_percent=50, pk_type=2 alongside pk=1.
     */
    public static void invitePk(String masterId, String guestId, String guestFeedId, String inviteId, boolean isnobhost, int pktime, String topic, String topicPunishment, int reward, int type, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/invite", listener);
        request.addGetParameter("liveid", masterId);
        request.addGetParameter("guest", guestId);
        request.addGetParameter("guest_liveid", guestFeedId);
        request.addGetParameter("from", inviteId);
        request.addGetParameter("pk","1");
        request.addGetParameter("pk_type", String.valueOf(type));
        request.addGetParameter("time_limit", String.valueOf(pktime));
        request.addGetParameter("topic", topic);
        request.addGetParameter("punish", topicPunishment);
        request.addGetParameter("award_percent", String.valueOf(reward));
        HttpClient.addRequest(request);
    }

    /**
     * Withdraws an invite by inviteid; no sn or room id is sent.
     */
    public static void cancelInvite(String inviteId, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/inviteCancel", listener);
        request.addGetParameter("inviteid", inviteId);
        HttpClient.addRequest(request);
    }

    /**
     * isnoInvite is sent as its integer text, so 1 yields no_invite=1. rejectInvite encodes it the
     * same way.
     */
    public static void acceptInvite(String inviteid, int isnoInvite, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/inviteAccept", listener);
        request.addGetParameter("inviteid", inviteid);
        request.addGetParameter("no_invite", String.valueOf(isnoInvite));
        HttpClient.addRequest(request);
    }

    /**
     * Mirrors acceptInvite on /link/inviteReject with the same two parameters.
     */
    public static void rejectInvite(String inviteid, int isnoInvite, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/inviteReject", listener);
        request.addGetParameter("inviteid", inviteid);
        request.addGetParameter("no_invite", String.valueOf(isnoInvite));
        HttpClient.addRequest(request);
    }

    /**
     * Invite-side counterpart of confirmLink, keyed by inviteid instead of applyid, and sent
     * without a position parameter.
     */
    public static void confirmInvite(String inviteid, String sn, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/inviteConfirm", listener);
        request.addGetParameter("inviteid", inviteid);
        request.addGetParameter("sn", sn);
        HttpClient.addRequest(request);
    }

    /**
     * Invite-side counterpart of connectLink, keyed by inviteid with the same sn parameter.
     */
    public static void connectInvite(String inviteid, String sn, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/inviteConnect", listener);
        request.addGetParameter("inviteid", inviteid);
        request.addGetParameter("sn", sn);
        HttpClient.addRequest(request);
    }

    /**
     * sn is posted as hostuid, and type is posted as fast_start. The uids and liveids lists are
     * handed to the request as they are, without being joined into a string.
     */
    public static void startPk(PKCompetitionInviteInfo pkCompetitionInviteInfo, String feedid, String sn, List<String> uids, List<String> liveids, int type, int pktype, ModelRequestListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/start", params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("feedid", (Object) feedid);
        request.addSecurityPostParameter("hostuid", (Object) sn);
        request.addSecurityPostParameter("uids", uids);
        request.addSecurityPostParameter("liveids", liveids);
        request.addSecurityPostParameter("fast_start", type);
        // When an invite info object is supplied, every PK setting, pk_type included, comes from
        // it and the pktype argument is not sent. Otherwise the settings come from the caller's
        // pktype and the values saved by PKCompetitionConfirmView.
        if (pkCompetitionInviteInfo != null) {
            request.addSecurityPostParameter("topic", (Object) pkCompetitionInviteInfo.pkTheme);
            request.addSecurityPostParameter("topic_type", pkCompetitionInviteInfo.pkThemeType);
            request.addSecurityPostParameter("punish", (Object) pkCompetitionInviteInfo.punishTheme);
            request.addSecurityPostParameter("punish_type", pkCompetitionInviteInfo.punishThemeType);
            request.addSecurityPostParameter("time_limit", pkCompetitionInviteInfo.pkTime);
            request.addSecurityPostParameter("award_percent", pkCompetitionInviteInfo.pkBonus);
            request.addSecurityPostParameter("pk_type",pkCompetitionInviteInfo.pkType);
        } else {
            // Fallback path: the PK settings come from PKCompetitionConfirmView's static getters,
            // so they reflect whatever that view last saved.
            request.addSecurityPostParameter("pk_type", pktype);
            request.addSecurityPostParameter("time_limit", PKCompetitionConfirmView.getSavedPkTime());
            request.addSecurityPostParameter("topic", (Object) PKCompetitionConfirmView.getSavedPkTheme());
            request.addSecurityPostParameter("topic_type", PKCompetitionConfirmView.getSavedPkThemeType());
            request.addSecurityPostParameter("punish", (Object) PKCompetitionConfirmView.getSavedPunishTheme());
            request.addSecurityPostParameter("punish_type", PKCompetitionConfirmView.getSavedPunishThemeType());
            request.addSecurityPostParameter("award_percent", PKCompetitionConfirmView.getSavedPkBonus());
        }

        HttpClient.addRequest(request);
    }

    /**
     * Posts pkid, with sn as sponsor, hostuid as uid and uid as feedid. Each field name is paired
     * with a differently named argument, so check the mapping when changing callers.
     */
    public static void acceptPk(String pkid, String sn, String hostuid, String uid, ModelRequestListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/accept", params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("pkid", (Object) pkid);
        request.addSecurityPostParameter("uid", (Object) hostuid);
        request.addSecurityPostParameter("feedid", (Object) uid);
        request.addSecurityPostParameter("sponsor", (Object) sn);
        HttpClient.addRequest(request);
    }

    /**
     * Same field layout as acceptPk but without feedid: pkid, sponsor from sn, uid from hostuid.
     */
    public static void rejectPk(String pkid, String sn, String hostuid, ModelRequestListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/reject", params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("pkid", (Object) pkid);
        request.addSecurityPostParameter("sponsor", (Object) sn);
        request.addSecurityPostParameter("uid", (Object) hostuid);
        HttpClient.addRequest(request);
    }

    /**
     * Looks up the PK state for a room by feedid alone over secure POST.
     */
    public static void getPkInfo(String feedid, ModelRequestListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/getPkInfo", params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("feedid", (Object) feedid);
        HttpClient.addRequest(request);
    }

    /**
     * Stops the battle identified by pkid; no user or room id is sent.
     */
    public static void stopPk(String pkid, ModelRequestListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/stop", params);
        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("pkid", (Object) pkid);
        HttpClient.addRequest(request);
    }
    /**
     * 申请匹配对战
     *
     * @param feedid       直播ID
     * @param listener
     */
    public static void applyMatchPk(String feedid, ModelRequestListener<PKMatchBean> listener) {
        // GET to /link/applyMatchPK with the live id as liveid. The listener is typed to
        // PKMatchBean.
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/applyMatchPK", listener);
        request.addGetParameter("liveid", feedid);
        HttpClient.addRequest(request);
    }

    /**
     * Cancels matching for the same liveid used in applyMatchPk. The listener expects only a
     * BaseBean.
     */
    public static void cancelMatchPk(String feedid, ModelRequestListener<BaseBean> listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/cancelMatchPK", listener);
        request.addGetParameter("liveid", feedid);
        HttpClient.addRequest(request);
    }

    /**
     * Sends master to /link/pkAgain. Its PKMatchBean listener matches applyMatchPk, so callers can
     * handle both replies the same way.
     */
    public static void restartPk(String master, ModelRequestListener<PKMatchBean> listener) {
        ModelRequest request = new ModelRequest<>(0, "http://" + HttpConstant.liveHost + "/link/pkAgain", listener);
        request.addGetParameter("master", master);
        HttpClient.addRequest(request);
    }

    /**
     * Sends only the token and wraps the caller's SettingActivity listener in a private
     * ModelRequestListener, so the caller never sees the raw response.
     */
    public static void getRefuseInviteStatus(final SettingActivity.OnRefuseInviteStatusListener
                                                     listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/getRefuseInviteStatus", params);

        // Each callback casts the response to BaseBean before delegating, so a response of any
        // other type would throw ClassCastException.
        ModelRequestListener modelRequestListener = new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            @Override
            public void onFailure(final HttpError err, int errno, String error, Object response) {
                handleFailure(err, errno, error, (BaseBean) response);
            }

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            private void handleResponse(BaseBean response) {
                // A null response or a non-zero errno leaves both the cached flag and the listener
                // untouched.
                if (response == null) {
                    return;
                }
                if (response.errno != 0) {
                    return;
                }
                // data is JSON text, and the refuse_invite_status key is optional. An empty data
                // string or a missing key updates nothing.
                if (!TextUtils.isEmpty(response.data)) {
                    try {
                        JSONObject json = new JSONObject(response.data);
                        if (json.has("refuse_invite_status")) {
                            int status = json.getInt("refuse_invite_status");
                            // Only the exact value 1 means refusing; 0 or any other integer reads
                            // as false. For example, {"refuse_invite_status":1} gives true.
                            boolean isRefuseGamePk = status == 1;
                            // The cache is written before the listener runs, so a listener that
                            // reads UserUtils sees the new value.
                            UserUtils.setRefuseInviteStatus(isRefuseGamePk);
                            if (listener != null) {
                                listener.onRefuseStatusChanged(isRefuseGamePk);
                            }
                        }

                    } catch (Exception e) {
                        // Malformed JSON or a non-integer status is printed and swallowed; in that
                        // case neither the cache nor the listener is updated.
                        e.printStackTrace();
                    }
                }

            }

            private void handleFailure(final HttpError err, int errno, String error, BaseBean response) {

            }

            private void handleAsyncResponse(BaseBean response) {

            }
        };

        SecurityPostModelRequest request = new SecurityPostModelRequest(url, modelRequestListener);
        request.addSecurityPostParameter("token", (Object) UserUtils.getToken());

        HttpClient.addRequest(request);

    }

    /**
     * refusePk is the state being requested. On failure the callback writes the opposite of
     * refusePk into UserUtils and reports it through onRefuseStatusFailed.
     */
    public static void setRefuseInviteStatus(final boolean refusePk,
                                              final SettingActivity.OnRefuseInviteStatusListener
                                                      listener) {
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/setRefuseInviteStatus", params);

        ModelRequestListener modelRequestListener = new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            @Override
            public void onFailure(final HttpError err, int errno, String error, Object response) {
                handleFailure(err, errno, error, (BaseBean) response);

            }

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean) response);
            }

            private void handleResponse(BaseBean response) {
            }

            private void handleFailure(final HttpError err, int errno, String error, BaseBean response) {
                // For example, refusePk=true followed by a failed request sets the cache to false
                // and calls onRefuseStatusFailed(false).
                UserUtils.setRefuseInviteStatus(!refusePk);
                if (listener != null) {
                    listener.onRefuseStatusFailed(!refusePk);
                }
            }

            private void handleAsyncResponse(BaseBean response) {

            }
        };

        SecurityPostModelRequest request = new SecurityPostModelRequest(url, modelRequestListener);
        request.addSecurityPostParameter("token", (Object) UserUtils.getToken());
        // The boolean is encoded as 1/0, matching getRefuseInviteStatus, where only 1 reads as
        // refusing.
        request.addSecurityPostParameter("refuse_invite_status", refusePk?1:0);

        HttpClient.addRequest(request);

    }

    /**
     * The listener comes before offset in this signature, unlike the other methods. Page size is
     * fixed at 20 and sent as an integer, while offset is sent as the caller's string.
     */
    public static void getAwardList(ModelRequestListener listener,String offset) {

        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl("https://" + HttpConstant.liveHost + "/linkPk/getAwardList", params);

        SecurityPostModelRequest request = new SecurityPostModelRequest(url, listener);
        request.addSecurityPostParameter("token", (Object) UserUtils.getToken());
        request.addSecurityPostParameter("offset", (Object) offset);
        request.addSecurityPostParameter("page_num",20);

        HttpClient.addRequest(request);

    }


}
