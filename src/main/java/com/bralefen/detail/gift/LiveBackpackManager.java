package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackResultData;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's backpack (items) for a room's platform, as the item list request returns it.
 */
public class LiveBackpackManager {

    public interface BackpackDataFetchCallBack {
        void onSuccess(BackpackData data, int code);

        void onFailure(int code);
    }

    /**
     * Result of a use request: use_result 0 is success, 2 asks the user to confirm first.
     */
    public interface BackpackItemUseListener {
        void onUseResult(BackpackUseBean useBean, int result, BackpackItem item, BackpackResultData data);

        void onBalanceChanged();

        void onUseFailed(int type, BackpackItem item, int errno, String erroMsg);
    }

    private static final String TAG = "LiveBackpackManager";

    public static void fetchBackpackData(int platform, final BackpackDataFetchCallBack callBack) {
        ModelRequest<BackpackData> request = new ModelRequest<BackpackData>(HttpConstant.WALLET.itemListUrl,
                new ModelRequestListener<BackpackData>() {
                    @Override
                    public void onResponse(BackpackData response) {
                        if (response != null) {
                            response.processCategory();
                        }
                        if (callBack != null) {
                            callBack.onSuccess(response, response == null ? 0 : response.errno);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BackpackData response) {
                        if (callBack != null) {
                            callBack.onFailure(errno);
                        }
                    }
                });
        request.addGetParameter("platform", String.valueOf(platform));
        HttpClient.enqueue(request);
    }

    /** Records that a backpack item is sent, by its name and id. */
    public static void trackItem(String name, int id) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "backpack_item_send", "name", name, "id", String.valueOf(id));
    }

    /** Uses the item on one receiver (useBean.userid), or on none for items that need no receiver. */
    public static void useItemSingle(BackpackUseBean useBean, BackpackItem item, BackpackItemUseListener listener) {
        useItem(HttpConstant.WALLET.itemUseUrl, useBean, item, listener);
    }

    /** Uses the item on the comma-separated receivers in useBean.userid, or on everyone when isSendToAll. */
    public static void useItemMulti(BackpackUseBean useBean, BackpackItem item, BackpackItemUseListener listener) {
        useItem(useBean.isSendToAll ? HttpConstant.WALLET.itemUseToAllUrl : HttpConstant.WALLET.itemUseUrl, useBean, item, listener);
    }

    /** Sends an item card that a web page picked (its item id) to an anchor of the room. */
    public static void sendItemCard(String itemId, String anchorId, String liveId, String publicRoomId) {
        BackpackItem item = new BackpackItem();
        try {
            item.item_id = Long.parseLong(itemId);
        } catch (NumberFormatException e) {
            HLog.info(TAG, "sendItemCard: bad item id " + itemId);
            return;
        }
        BackpackUseBean useBean = new BackpackUseBean();
        useBean.userid = anchorId;
        useBean.liveid = liveId;
        useBean.publicRoomId = publicRoomId;
        useBean.useFrom = BackpackUseBean.UseFrom.liveViewer;
        useItemSingle(useBean, item, null);
    }

    /**
     * Posts the use request. A null listener shows failures as a toast. The verify code goes out
     * once and is cleared.
     */
    private static void useItem(String useUrl, final BackpackUseBean useBean, final BackpackItem item, final BackpackItemUseListener listener) {
        if (useBean == null || item == null) {
            return;
        }
        if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.jO);
            return;
        }
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                HLog.info(TAG, "useItem onResponse:" + json);
                BackpackResultData data = null;
                JSONObject objData = json == null ? null : json.optJSONObject("data");
                if (objData != null) {
                    try {
                        data = JSONUtils.fromJson(BackpackResultData.class, objData.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (data == null) {
                    onFailure(null, -1, StringUtils.getFormattedString(R.string.ec), json);
                    return;
                }
                if (data.use_result == BackpackResultData.UseResult.success) {
                    BackpackManager.refreshClientData(data.update_type);
                    EventAgentWrapper.sendBackpackSuccess(AppEnvLite.getAppContext(), useBean.userid, String.valueOf(item.item_id));
                    if (!TextUtils.isEmpty(data.success_toast)) {
                        ToastUtils.showToastText(AppEnvLite.getContext(), data.success_toast);
                    }
                }
                if (listener != null) {
                    listener.onUseResult(useBean, data.use_result, item, data);
                    if (data.use_result == BackpackResultData.UseResult.success) {
                        listener.onBalanceChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, JSONObject err) {
                HLog.info(TAG, "useItem onFailure:errno=" + errno + ",msg=" + errmsg);
                EventAgentWrapper.sendBackpackFail(AppEnvLite.getAppContext(), useBean.userid, String.valueOf(item.item_id), String.valueOf(errno), errmsg);
                if (listener != null) {
                    listener.onUseFailed(useBean.platform, item, errno, errmsg);
                } else {
                    ToastUtils.showToastText(AppEnvLite.getContext(), errmsg);
                }
            }
        };
        Map<String, String> m = new HashMap<>();
        m.put("f", "android_new");
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(HttpUtils.appendQueryParams(useUrl, m), requestListener);
        request.addSecurityPostParameter("device_platform", "android");
        request.addSecurityPostParameter("item_id", item.item_id);
        request.addSecurityPostParameter("num", 1);
        request.addSecurityPostParameter("token", UserUtils.getToken());
        request.addSecurityPostParameter("dcsn", UserUtils.getUid() + useBean.userid + System.currentTimeMillis());
        request.addSecurityPostParameter("client_version", AppEnv.getVersionName());
        request.addSecurityPostParameter("no_alert", useBean.isShowConfirmDialog);
        if (!TextUtils.isEmpty(useBean.receiveChannel)) {
            request.addSecurityPostParameter("receive_channel", useBean.receiveChannel);
        }
        if (!TextUtils.isEmpty(useBean.shoutText)) {
            request.addSecurityPostParameter("shout_text", useBean.shoutText);
        }
        if (!TextUtils.isEmpty(useBean.verifyCode)) {
            request.addSecurityPostParameter("verify_code", useBean.verifyCode);
        }
        if (!TextUtils.isEmpty(useBean.liveid)) {
            request.addSecurityPostParameter("liveid", useBean.liveid);
        }
        if (!TextUtils.isEmpty(useBean.useFrom)) {
            request.addSecurityPostParameter("use_from", useBean.useFrom);
        }
        if (!TextUtils.isEmpty(useBean.userid)) {
            request.addSecurityPostParameter("user_id", useBean.userid);
        }
        if (!TextUtils.isEmpty(useBean.publicRoomId)) {
            request.addSecurityPostParameter("PublicRoomid", useBean.publicRoomId);
        }
        useBean.verifyCode = "";
        HttpClient.enqueue(request);
    }
}
