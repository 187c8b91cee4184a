/*
 * Loads the chat gift list and the red-packet rule and reports both to one GetGiftListCallBack.
 * requestGiftList first replays any cached gift list through onGiftListLoaded, then sends two
 * separate POST requests, one for the gifts and one for the rule. The giftList field and the
 * atomic state flag let whichever response arrives second deliver the combined onGiftListUpdated.
 * A gift response that parses is written back to the cache for the next call. A red-packet gift is
 * dropped while ImRedPacketHelper.enabled is false.
 */
package com.bralefen.imchat.gift.helper;

import android.text.TextUtils;

import com.engine.utils.EncryptBean;
import com.bralefen.detail.gift.model.GiftListModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketRuleBean;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ImGiftListManager {

    public static final String TAG = "ImGiftListManager";

    // 缓存的礼物列表key
    private static final String CACHE_KEY = "i_g_l_n";

    /**
     * Tracks the rule request: IDLE while it is in flight, LOADED or FAILED once it has ended. The
     * gift listener reads this flag to decide whether it must report itself.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_FAILED = 2;
    /**
     * Holds the latest gift list parsed from the network. It is null from the start of each
     * requestGiftList until the gift response parses, and the rule listener reports only when it
     * is non-null.
     */
    private List<GiftModel> giftList;
    private AtomicInteger state = new AtomicInteger(STATE_IDLE);
    /**
     * Replaced on every requestGiftList. The rule listener reads this field, so a later call
     * redirects the rule result, while the gift listener keeps the callback it was created with.
     */
    private GetGiftListCallBack callBack;
    private ImRedPacketRuleBean redPacketRule;

    public interface GetGiftListCallBack {
        void onGiftListLoaded(List<GiftModel> giftModels, ImRedPacketRuleBean redPacketrule);

        void onLoadFailed();

        void onGiftListUpdated(List<GiftModel> giftList, ImRedPacketRuleBean redPacketRule, boolean fromNet);
    }

    /**
     * 刷新礼物列表数据
     */
    public void refreshGiftList() {
        // Passing null clears the stored callback, so a refresh only updates the cache and fields
        // and reports to nobody.
        requestGiftList(null);
    }

    /**
     * 获取礼物列表（优先获取缓存数据）
     */
    public void requestGiftList(final GetGiftListCallBack callBack) {
        LivingLog.d(TAG, "获取礼物列表");
        this.callBack = callBack;
        // Cached data is reported with a null rule; the rule reaches the callback later through
        // onGiftListUpdated.
        List<GiftModel> modelList = parseGiftList(readCachedGiftList());
        if (callBack != null && modelList != null) {
            LivingLog.d(TAG, "从缓存加载 " + readCachedGiftList());
            callBack.onGiftListLoaded(modelList, null);
        }
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                LivingLog.d(TAG, "成功======gift list = " + json);
                if (json != null) {
                    ImGiftListManager.this.giftList = parseGiftList(json);
                    if (giftList == null) {
                        // A response that cannot be decoded or carries a non-zero errno is handled
                        // as a network failure.
                        onFailure(null, -1, null, null);
                    } else {
                        saveGiftListCache(json.toString());
                        // Reports only once the rule request has ended; otherwise the rule
                        // listener reports when it sees a non-null giftList.
                        if (callBack != null && state.get() != STATE_IDLE) {
                            callBack.onGiftListUpdated(ImGiftListManager.this.giftList, ImGiftListManager.this.redPacketRule, true);
                        }
                    }
                } else {
                    onFailure(null, -1, null, null);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                             JSONObject errobj) {
                LivingLog.d(TAG, "失败======msg = " + msg + "  errno==" + errno);
                if (callBack != null) {
                    callBack.onLoadFailed();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String sendGiftUrl = HttpUtils.buildUrl(HttpConstant.WALLET.giftListUrl, params);
        SecurityPostJsonRequest sendGiftRequest = new SecurityPostJsonRequest(sendGiftUrl, jsonRequestListener);
        sendGiftRequest.addPostParameter("platform", (Object) "4");
        sendGiftRequest.addPostParameter("start", (Object) "0");
        // Together with start 0, a length of Integer.MAX_VALUE (sent as 2147483647) asks for the
        // whole list in one page.
        sendGiftRequest.addPostParameter("length", (Object) String.valueOf(Integer.MAX_VALUE));
        sendGiftRequest.addPostParameter("version", (Object) "1");
        sendGiftRequest.addPostParameter("filter_property", (Object) "1");
        HttpClient.send(sendGiftRequest);
        // Cleared after sending so the rule listener cannot pair the new rule with a list from an
        // earlier request. The gift listener sets it again when its response parses.
        giftList = null;
        requestRedPacketRule();
    }

    /**
     * Returns null when json is null, cannot be decoded or carries a non-zero errno. Otherwise it
     * returns the gifts, or an empty list when the server sent none.
     */
    private List<GiftModel> parseGiftList(JSONObject json) {
        if (json != null) {
            EncryptBean<GiftListModel> bean = new EncryptBean<>();
            GiftListModel model = bean.parseResponse(json, GiftListModel.class);
            if (model != null && model.errno == 0) {
                List<GiftModel> gifts = null;
                if (model.gift_list != null && model.gift_list.size() > 0) {
                    gifts = model.gift_list;
                    // Removes only the first red-packet gift it finds, then stops; the model's own
                    // list is changed in place.
                    if (!ImRedPacketHelper.enabled) {
                        for (int i = 0; i < gifts.size(); i++) {
                            if (gifts.get(i).isRedPacket()) {
                                gifts.remove(i);
                                break;
                            }
                        }
                    }
                }
                if (gifts == null) {
                    gifts = new ArrayList<GiftModel>();
                }
                LivingLog.d(TAG, "解析礼物列表===" + gifts.size());
                return gifts;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is cached or the stored text is not valid JSON; the exception is
     * printed and swallowed.
     */
    private synchronized JSONObject readCachedGiftList() {

        JSONObject jsonObj = null;
        try {
            String cacheJson = PreferenceCacheManagerLite.getString(CACHE_KEY);
            if (!TextUtils.isEmpty(cacheJson)) {
                LivingLog.d(TAG, "getCacheString===" + cacheJson);
                jsonObj = new JSONObject(cacheJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    private synchronized void saveGiftListCache(String json) {
        PreferenceCacheManagerLite.putString(CACHE_KEY, json);
    }

    private void requestRedPacketRule() {
        // Reset before sending so a gift response arriving first waits for this one instead of
        // reporting with a rule from an earlier request.
        state.set(STATE_IDLE);
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                LivingLog.d(TAG, "getRedPacketRule:onResponse:" + json);
                redPacketRule = parseRedPacketRule(json);
                // A rule response that parses to null still counts as loaded, so the gift listener
                // will then report a null rule.
                state.set(STATE_LOADED);
                if (callBack != null && giftList != null) {
                    callBack.onGiftListUpdated(giftList, redPacketRule, true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                              JSONObject errobj) {
                // A failed rule request still reports the gift list, with a null rule, so the
                // caller is not left waiting.
                redPacketRule = null;
                state.set(STATE_FAILED);
                if (callBack != null && giftList != null) {
                    callBack.onGiftListUpdated(giftList, null, true);
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String sendGiftUrl = HttpUtils.buildUrl(HttpConstant.WALLET.RED_PACKET_RULE, params);
        SecurityPostJsonRequest sendRedPacketRuleRequest = new SecurityPostJsonRequest(sendGiftUrl, jsonRequestListener);
        sendRedPacketRuleRequest.addPostParameter("token", (Object) UserUtils.getToken());
        HttpClient.send(sendRedPacketRuleRequest);
    }

    private ImRedPacketRuleBean parseRedPacketRule(JSONObject json) {
        if (json != null) {
            EncryptBean<ImRedPacketRuleBean> bean = new EncryptBean<>();
            ImRedPacketRuleBean model = bean.parseResponse(json, ImRedPacketRuleBean.class);
            if (model != null && model.errno == 0) {
                LivingLog.d(TAG, "解析红包信息===" + model);
                return model;
            }
        }
        return null;
    }
}
