/*
 * Sends outgoing chat messages and recall requests to the server, and reports each message's state
 * back to ChatInfoProvider as an XMessage. sendMessage works on a clone of the caller's bean. It
 * checks the network and the block list, publishes the clone, posts receiver, JSON content and
 * seqid, and publishes the same clone again once the server answers. One fixed receiver uid is
 * routed to sendKefuMessage, which uses its own URL and error handling. recallMessage changes the
 * caller's own bean, and only when the server accepts the recall. A single lazily created instance
 * holds the application context used for network checks and toasts.
 */
package com.bralefen.imchat.dealing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.BindPhoneBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息发送服务端统一入口
 */
public class ImDealing {
    public static String TAG = "ImDealing";

    private static ImDealing instance;
    private Context context;

    private volatile boolean enabled = false;

    /**
     * Takes the class lock on every call, so concurrent first calls still create only one
     * instance.
     */
    public static ImDealing getInstance() {
        synchronized (ImDealing.class) {
            if (instance == null) {
                instance = new ImDealing();
            }
            return instance;
        }
    }

    /**
     * Builds the content JSON with the keys text, type, url1 and url2. With org.json, putting a
     * null value removes the key, so a plain text message with no URLs serializes as just text and
     * type. A JSONException is logged, and the keys put before it are kept in the returned string.
     */
    private String makeJson(MessageBean msg) {
        LivingLog.writeLog("fjh", "ImDealing makeJson");
        JSONObject json = new JSONObject();
        try {
            json.put("text", msg.getContent());
            json.put("type", msg.getType());
            json.put("url1", msg.getUrl1());
            json.put("url2", msg.getUrl2());
            LivingLog.writeLog("fjh", "makeJsonContent success \njson:" + json.toString());
        } catch (JSONException e) {
            LivingLog.writeLog("fjh", "makeJsonContent fail\n" + Log.getStackTraceString(e));
        }
        return json.toString();
    }

    /**
     * Stores the application-level context from AppEnvLite; every network check and toast in this
     * class uses it.
     */
    private ImDealing() {
        context = AppEnvLite.getAppContext();
    }

    public void sendMessage(final MessageBean msg) {
        // An empty receiver returns without any status change or publish, so the message stays as
        // the caller left it.
        if(TextUtils.isEmpty(msg.getUid())){
            return;
        }
        // This one receiver uid goes through sendKefuMessage instead; the return keeps the normal
        // send path from also running.
        if("26398756".equals(msg.getUid())){
            sendKefuMessage(msg);
            return;
        }
        LivingLog.writeLog("fjh", "ImDealing sendMessage " + msg);
        // All later status changes go to this clone, which is also what ChatInfoProvider and the
        // listener see; this method does not touch the caller's bean.
        final MessageBean m = msg.clone();
        // When offline the clone is marked failed, a toast is shown and the clone is published,
        // and no request is made.
        if (!HttpUtils.isNetAvailable(context)) {
            m.setStatus(MessageBean.STATUS_FAIL);
            String desc = ImConst.networkUnavailableTip;
            m.setDesc(desc);
            ToastUtils.showToastText(context, desc);
            HLog.log(TAG, "send msg fail! net unavailable");
            ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
            return;
        }
        if (BlackManager.getInstance().isBlacked(m.getUid())) {
            String desc = ImConst.blackedTip;
            m.setStatus(MessageBean.STATUS_FAIL);
            m.setDesc(desc);
            ToastUtils.showToastText(context, desc);
            HLog.log(TAG, "send msg fail! black peer");
            ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
            return;
        }

        // Publishes the clone with the status it came in with, before the request, so the message
        // is visible while the send is in flight; the listener publishes the same object again
        // with the outcome.
        ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));

        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onResponse(final JSONObject jsonObject) {

            }

            @Override
            public void onAsyncResponse(final JSONObject jsonObject) {
                // Success needs errno 0, a data object and no sub_errno. It sets the success
                // status, an app string description, and the messageid when present. A missing
                // errno or errmsg throws into the catch, which only logs, and the handling below
                // still runs.
                try {
                    int errno = jsonObject.getInt("errno");
                    final String errmsg = jsonObject.getString("errmsg");
                    LivingLog.writeLog("fjh", "sendMessage onSuccess errno:" + errno + ", errmsg:" + errmsg);
                    JSONObject data = null;
                    if (jsonObject.has("data")) {
                        data = jsonObject.getJSONObject("data");
                    }
                    if (errno == 0 && data != null) {
                        if (!data.has("sub_errno")) {
                            m.setStatus(MessageBean.STATUS_SUCCESS);
                            m.setDesc(StringUtilsLite.getAppString(R.string.bp));
                            if (data != null && data.has("messageid")) {
                                m.setMessageid(data.getString("messageid"));
                            }
                        }
                    }
                } catch (Exception e) {
                    HLog.log(TAG, "send msg error! " + e.getMessage());
                }
                LivingLog.logWarn("ImDealing", "content==jsonObject==" + jsonObject.toString());
                // Second pass over data, for replies carrying sub_errno. For example
                // {"errno":0,"data":{"sub_errno":1201,"jump_data":{"type":"bind_mobile","data":{...}}}}
                // skips the success block above, is marked failed here, and the parsed
                // BindPhoneBean is posted on the event bus. Other sub_errno values leave the
                // status as it was.
                if (jsonObject.has("data")) {
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("sub_errno")) {
                            //这里获取jumpdata参数
                            BindPhoneBean bindPhoneBean = JSONUtils.fromJson(BindPhoneBean.class, data.toString());
                            if (bindPhoneBean != null && bindPhoneBean.getSub_errno() == 1201) {
                                m.setStatus(MessageBean.STATUS_FAIL);
                                if (bindPhoneBean.getJump_data() != null && TextUtils.equals(bindPhoneBean.getJump_data().getType(), "bind_mobile") && bindPhoneBean.getJump_data().getData() != null) {
                                    LivingLog.logWarn("ImDealing", "send event====");
                                    EventBusManager.getInstance().getEventBus().post(bindPhoneBean);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every server reply, including one marked failed through sub_errno, resets the
                // error code to 0 before the final publish.
                m.setErrorcode(0);
                ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
            }

            // Transport or server error: the status becomes failed and errorcode becomes errno.
            // 1656 shows the server errmsg as the description with no toast. With an empty errmsg,
            // 1639 gets a fixed description and no toast, and any other errno toasts one app
            // string and stores another. With a non-empty errmsg it is stored and toasted, except
            // for 1639.
            @Override
            public void onFailure(HttpError httpError, final int errno, final String errmsg, JSONObject jsonObject) {
                HLog.log(TAG, "send msg fail! " + errno + ":" + errmsg);
                LivingLog.logWarn("fjh", "sendMessage onFailure msg:" + errmsg + ",errno:" + errno);
                m.setStatus(MessageBean.STATUS_FAIL);
                m.setErrorcode(errno);
                if (errno == 1656) {
                    m.setDesc(errmsg);
                } else {
                    if (TextUtils.isEmpty(errmsg)) {
                        if (errno == 1639) {
                            //消息已屏蔽，请注意社交礼仪
                            m.setDesc("该消息已屏蔽，请注意社交礼仪");
                        } else {
                            ToastUtils.showToastText(context, StringUtilsLite.getAppString(R.string.bf));
                            m.setDesc(StringUtilsLite.getAppString(R.string.bl));
                        }
                    } else {
                        if (errno != 1639) {
                            ToastUtils.showToastText(context, errmsg);
                        }
                        m.setDesc(errmsg);
                    }
                }
                ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
            }
        };
        // Only this path sends seqid. The receiver comes from the caller's bean, which matches the
        // clone's uid.
        JsonRequest req = new JsonRequest(1, HttpConstant.FEED.messageSendUrl, listener);
        String aid = msg.getUid();
        req.addPostParameter("receiver", aid);
        String json = makeJson(m);
        req.addPostParameter("content", json);
        req.addPostParameter("seqid", m.getSeqid());
        HttpClient.enqueue(req);
    }

    /**
     * Sends on kefuSendUrl with only receiver and content. It checks the network but not the block
     * list, and does not publish the pending message to ChatInfoProvider before the request.
     */
    protected void sendKefuMessage(final MessageBean msg) {
        if(TextUtils.isEmpty(msg.getUid())){
            return;
        }
        LivingLog.writeLog("fjh", "sendKefuMessage " + msg);
        final MessageBean m = msg.clone();
        if (!HttpUtils.isNetAvailable(context)) {
            m.setStatus(MessageBean.STATUS_FAIL);
            String desc = ImConst.networkUnavailableTip;
            m.setDesc(desc);
            ToastUtils.showToastText(context, desc);
            ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
            return;
        }
        // A separate clone goes on the event bus before the request; later changes to m are made
        // to a different object.
        EventBusManager.getInstance().getEventBus().post(m.clone());
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(final JSONObject jsonObject) {
                // The two flags pick the outcome. errno 0 is success, and 1105 and 1616 each have
                // their own tip. Any other errno, or a reply that fails to parse, falls into the
                // generic sendFailedTip block below; for example errno 1500 ends with
                // sendFailedTip.
                boolean success = false;
                boolean toast = false;
                try {
                    int errno = jsonObject.getInt("errno");
                    final String errmsg = jsonObject.getString("errmsg");
                    LivingLog.writeLog("fjh", "sendKefuMessage onSuccess errno:" + errno + ", errmsg:" + errmsg);
                    if (errno == 0) {
                        success = true;
                        m.setStatus(MessageBean.STATUS_SUCCESS);
                        m.setDesc(StringUtilsLite.getAppString(R.string.bp));

                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null && data.has("messageid")) {
                                m.setMessageid(data.getString("messageid"));
                            }
                        }


                    } else if (errno == 1105) {
                        toast = true;
                        String desc = ImConst.sendForbiddenTip;
                        m.setStatus(MessageBean.STATUS_FAIL);
                        m.setDesc(desc);
                        ToastUtils.showToastText(context, desc);
                    } else if (errno == 1616) {
                        toast = true;
                        String desc = ImConst.sendRestrictedTip;
                        m.setStatus(MessageBean.STATUS_FAIL);
                        m.setDesc(desc);
                        ToastUtils.showToastText(context, desc);
                    }
                } catch (Exception e) {
                }
                if (!success && !toast) {
                    String desc = ImConst.sendFailedTip;
                    m.setStatus(MessageBean.STATUS_FAIL);
                    m.setDesc(desc);
                    ToastUtils.showToastText(context, desc);
                }
                ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
            }

            // Same branching as sendMessage's onFailure, without the 1656 case. The toasts differ:
            // an empty errmsg toasts a fixed literal, and a non-empty one toasts an app string
            // instead of the errmsg itself.
            @Override
            public void onFailure(HttpError httpError, final int errno, final String errmsg, JSONObject jsonObject) {
                LivingLog.writeLog("fjh", "sendKefuMessage onFailure msg:" + errmsg + ",errno:" + errno);
                m.setStatus(MessageBean.STATUS_FAIL);
                m.setErrorcode(errno);
                if (TextUtils.isEmpty(errmsg)) {
                    if (errno == 1639) {
                        //消息已屏蔽，请注意社交礼仪
                        m.setDesc("该消息已屏蔽，请注意社交礼仪");
                    } else {
                        ToastUtils.showToastText(context, "私信发送失败");
                        m.setDesc(StringUtilsLite.getAppString(R.string.bl));
                    }
                } else {
                    if (errno != 1639) {
                        ToastUtils.showToastText(context, StringUtilsLite.getAppString(R.string.bf));
                    }
                    m.setDesc(errmsg);
                }
                ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
            }

        };
        JsonRequest req = new JsonRequest(1, HttpConstant.FEED.kefuSendUrl, listener);
        String aid = msg.getUid();
        req.addPostParameter("receiver", aid);
        String json = makeJson(m);
        req.addPostParameter("content", json);
        HttpClient.enqueue(req);
    }

    /**
     * Needs a non-empty uid, content and messageid; the messageid is set when an earlier send
     * succeeded. Every early exit only toasts and leaves the bean unchanged. This path changes the
     * caller's bean directly, with no clone.
     */
    public void recallMessage(final MessageBean msg) {
        if (TextUtils.isEmpty(msg.getUid()) || TextUtils.isEmpty(msg.getContent())) {
            return;
        }
        LivingLog.writeLog("fjh", "ImDealing recallMessage " + msg);
        final MessageBean m = msg;
        if (!HttpUtils.isNetAvailable(context)) {
            String desc = ImConst.networkUnavailableTip;
            ToastUtils.showToastText(context, desc);
            return;
        }
        LivingLog.writeLog("fjh", "recallMessage messageid:" + m.getMessageid());
        if (TextUtils.isEmpty(m.getMessageid())) {
            String error = ImConst.recallUnavailableTip;
            ToastUtils.showToastText(context, error);
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(final JSONObject jsonObject) {
                try {
                    int errno = jsonObject.getInt("errno");
                    final String errmsg = jsonObject.getString("errmsg");
                    LivingLog.writeLog("fjh", "recallMessage onSuccess errno:" + errno + ", errmsg:" + errmsg);
                    // Only errno 0 changes state: status recall, description, toast and publish.
                    // 1617, 1618 and 1619 each toast a different app string and leave the message
                    // as is, and any other errno is only logged.
                    if (errno == 0) {
                        m.setStatus(MessageBean.STATUS_RECALL);
                        String desc = StringUtilsLite.getAppString(R.string.bd);
                        m.setDesc(desc);
                        ToastUtils.showToastText(context, desc);
                        ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(m, true));
                    } else if (errno == 1617) {
                        String desc = StringUtilsLite.getAppString(R.string.bc);
                        ToastUtils.showToastText(context, desc);
                    } else if (errno == 1618) {
                        String desc = StringUtilsLite.getAppString(R.string.bb);
                        ToastUtils.showToastText(context, desc);
                    } else if (errno == 1619) {
                        String desc = StringUtilsLite.getAppString(R.string.be);
                        ToastUtils.showToastText(context, desc);
                    }
                } catch (Exception e) {
                    LivingLog.writeLog("fjh", "recallMessage onSuccess " + e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpError httpError, final int errno, final String errmsg, JSONObject jsonObject) {
                LivingLog.writeLog("fjh", "recallMessage onFailure msg:" + errmsg + ",errno:" + errno);
                String desc = StringUtilsLite.getAppString(R.string.be);
                ToastUtils.showToastText(context, desc);
            }
        };
        // Uses the constructor without a method code and sends messageid as a query parameter,
        // unlike the send paths, which use post parameters.
        JsonRequest req = new JsonRequest(HttpConstant.FEED.messageRecallUrl, listener);
        req.addGetParameter("messageid", msg.getMessageid());
        HttpClient.enqueue(req);
    }
}
