package com.bralefen.proom.manage;

import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftFreeInfoBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.yuewan.bean.WidgetViewBean;
import com.bralefen.yuewan.gift.baseList.GiftListView;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Requests of the room's gift panel: its info (balance and widget) and the free gift's state.
 * Answers reach the panel through ProomGiftListCallBack; a failed request changes nothing.
 */
public class ProomGiftListHelper {

    public interface ProomGiftListCallBack {
        void onBalanceChanged(long balance);

        void onWidgetChanged(WidgetViewBean bean);

        void onGiftFreeInfoUpdated(GiftListBean originalData, GiftModel freeGiftModel, boolean updateState, GiftFreeInfoBean freeInfoBean, GiftListView.DataEditor dataEditor);

        void onFreeCountdownTick(int seconds);
    }

    /**
     * The free gift's count and countdown, handed on with the list and editor it belongs to.
     */
    public static void requestFreeGiftInfo(String relateId, final GiftModel freeGift, String freeToken, final boolean updateState,
                                           final GiftListBean giftListBean, final ProomGiftListCallBack callBack, final GiftListView.DataEditor editor) {
        JsonRequest request = new JsonRequest(HttpConstant.WALLET.freeInfoUrl, new Listener() {
            @Override
            public void onResponse(JSONObject json) {
                if (callBack != null) {
                    callBack.onGiftFreeInfoUpdated(giftListBean, freeGift, updateState, parseFreeInfo(json), editor);
                }
            }
        });
        addFreeParams(request, relateId, freeGift != null ? String.valueOf(freeGift.giftid) : null, freeToken);
        HttpClient.addRequest(request);
    }

    /**
     * Takes the free gift of the panel's page; its new state comes back as a countdown.
     */
    public static void fetchGiftInfo(String relateId, String giftId, String freeToken, String pageid, final ProomGiftListCallBack callBack) {
        JsonRequest request = new JsonRequest(HttpConstant.WALLET.freeAttainUrl, new Listener() {
            @Override
            public void onResponse(JSONObject json) {
                GiftFreeInfoBean bean = parseFreeInfo(json);
                if (callBack != null && bean != null) {
                    callBack.onFreeCountdownTick(bean.getFrozenTime());
                }
            }
        });
        addFreeParams(request, relateId, giftId, freeToken);
        request.addGetParameter("pageid", pageid);
        HttpClient.addRequest(request);
    }

    /**
     * Asked when the free gift's countdown ends: the seconds still to wait, 0 when it is free
     * again.
     */
    public static void refreshFreeGiftInfo(String freeToken, String freeGiftId, String relateId, final ProomGiftListCallBack callBack) {
        JsonRequest request = new JsonRequest(HttpConstant.WALLET.freeInfoUrl, new Listener() {
            @Override
            public void onResponse(JSONObject json) {
                GiftFreeInfoBean bean = parseFreeInfo(json);
                if (callBack != null && bean != null) {
                    callBack.onFreeCountdownTick(bean.getFrozenTime());
                }
            }
        });
        addFreeParams(request, relateId, freeGiftId, freeToken);
        HttpClient.addRequest(request);
    }

    /**
     * The panel's balance ("balance") and its widget ("widget").
     */
    public static void requestPanelInfo(final ProomGiftListCallBack callBack) {
        JsonRequest request = new JsonRequest(HttpConstant.WALLET.giftPanelInfoUrl, new Listener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json != null ? json.optJSONObject("data") : null;
                if (data == null || callBack == null) {
                    return;
                }
                if (data.has("balance")) {
                    callBack.onBalanceChanged(data.optLong("balance"));
                }
                JSONObject widget = data.optJSONObject("widget");
                if (widget != null) {
                    WidgetViewBean bean = JSONUtils.fromJson(WidgetViewBean.class, widget.toString());
                    if (bean != null) {
                        callBack.onWidgetChanged(bean);
                    }
                }
            }
        });
        HttpClient.addRequest(request);
    }

    private static void addFreeParams(JsonRequest request, String relateId, String giftId, String freeToken) {
        request.addGetParameter("relateid", relateId);
        request.addGetParameter("giftid", giftId);
        if (!TextUtils.isEmpty(freeToken)) {
            request.addGetParameter("token", freeToken);
        }
    }

    private static GiftFreeInfoBean parseFreeInfo(JSONObject json) {
        JSONObject data = json != null ? json.optJSONObject("data") : null;
        return data != null ? JSONUtils.fromJson(GiftFreeInfoBean.class, data.toString()) : null;
    }

    private abstract static class Listener implements JsonRequestListener {
        @Override
        public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
        }
    }
}
