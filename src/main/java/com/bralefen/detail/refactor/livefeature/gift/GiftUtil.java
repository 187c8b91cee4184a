/*
 * Static helpers for gift messages: builders for full-screen gift messages, an effect-gift test, a
 * process-wide enabled flag, and analytics reporting for gift render failures and gift events.
 * recordGiftEvent fills one shared GiftEventBean that both failure reporters later read, so a
 * failure is reported against the last gift recorded. reportRenderFailure also requires the tag
 * given to setEventTag to match, so the calls must come in this order: record, then setEventTag,
 * then report.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.TimeUtils;

import java.util.HashMap;

public class GiftUtil {
    private static boolean sEnabled;
    public static final int GIFT_TYPE_10 = 10;
    public static final int GIFT_TYPE_11 = 11;
    public static final int GIFT_TYPE_20 = 20;
    public static final int GIFT_TYPE_21 = 21;
    public static final int GIFT_TYPE_22 = 22;
    public static final int GIFT_TYPE_30 = 30;
    public static final int GIFT_TYPE_31 = 31;
    public static final int GIFT_TYPE_32 = 32;
    public static final int GIFT_TYPE_40 = 40;
    public static final int GIFT_TYPE_41 = 41;

    /**
     * Type 0 carries an animation URL; createFullScreenGift below sets type 1 with no URL.
     */
    public static ChatGift createAnimGift(String animUrl) {
        ChatGift chatGift = new ChatGift();
        chatGift.fullScreenAnimUrl = animUrl;
        chatGift.fullScreenType = 0;
        return chatGift;
    }

    public static ChatGift createFullScreenGift() {
        ChatGift chatGift = new ChatGift();
        chatGift.fullScreenType = 1;
        return chatGift;
    }

    /**
     * True only when the gift has a bean, that bean has relative info supporting effect gifts, and
     * the gift has a sender; any null along the way gives false.
     */
    public static boolean isEffectGift(ChatGift gift) {
        if (gift == null) {
            return false;
        }

        GiftBean bean = gift.mGiftBean;
        if (bean == null) {
            return false;
        }
        if (bean.relativeInfo != null) {
            if (bean.relativeInfo.isSupportEffectGift()) {
                if (gift.mAuthorBean != null) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void setGiftEnabled(boolean enabled){
        sEnabled = enabled;
    }

    public static boolean isGiftEnabled(){
        return sEnabled;
    }

    // track 礼物渲染情况

    private static class GiftEventBean {
        public String giftId;
        public String senderUid;
        public String receiverUid;
        public String roomId;
        public String eventTag;
    }

    /**
     * One shared record for the whole process; each recordGiftEvent overwrites it, so recording
     * and reporting for different gifts must not interleave.
     */
    public static GiftEventBean sGiftEvent = new GiftEventBean();

    public static void recordGiftEvent(ChatGift chatGift) {
        // Resetting clears the previous gift's values, including eventTag, so setEventTag has to
        // be called again after each record. A null giftId is what stops reportRenderFailure when
        // no valid gift was recorded.
        sGiftEvent.giftId = null;
        sGiftEvent.senderUid = "";
        sGiftEvent.receiverUid = "";
        sGiftEvent.eventTag = "";

        if (chatGift == null || chatGift.mGiftBean == null) {
            return;
        }
        sGiftEvent.giftId = chatGift.mGiftBean.giftid;
        sGiftEvent.roomId = chatGift.roomId;
        if (chatGift.mAuthorBean != null) {
            sGiftEvent.senderUid = chatGift.mAuthorBean.getUid();
        }
        if (chatGift.mReceiver != null) {
            sGiftEvent.receiverUid = chatGift.mReceiver.getUid();
        }
    }

    public static void setEventTag(String eventTag) {
        sGiftEvent.eventTag = eventTag;
    }

    // 上报礼物渲染失败，仅当 eventTag 与记录的一致时上报
    public static void reportRenderFailure(int renderResult, String eventTag) {
        if (sGiftEvent == null || sGiftEvent.giftId == null) {
            return;
        }

        // Example: after setEventTag("a"), a call with "a" sends the event, while "b" or null
        // returns without sending.
        if (eventTag == null || !eventTag.equals(sGiftEvent.eventTag)) {
            return;
        }

        HashMap<String, String> m = new HashMap<String, String>();
        m.put("giftID", sGiftEvent.giftId);
        m.put("senderUID", sGiftEvent.senderUid);
        m.put("receiverUID", sGiftEvent.receiverUid);
        m.put("roomID", sGiftEvent.roomId);
        m.put("reason", "" + renderResult);
        // Timestamp of the report, formatted in GMT with the shown pattern, as in the other two
        // reporters.
        m.put("time", TimeUtils.formatTimeGmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_render_failure", m);
    }


    // 上报礼物渲染失败
    public static void reportFailure(int failure) {
        // Unlike reportRenderFailure, this sends whatever the shared record holds, with no giftId
        // or tag check, even when no gift has been recorded.
        if (sGiftEvent == null) {
            return;
        }
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("giftID", sGiftEvent.giftId);
        m.put("senderUID", sGiftEvent.senderUid);
        m.put("receiverUID", sGiftEvent.receiverUid);
        m.put("roomID", sGiftEvent.roomId);
        m.put("reason", "" + failure);
        m.put("time", TimeUtils.formatTimeGmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_render_failure", m);
    }

    // 上报礼物事件：type 为 GIFT_TYPE_* 之一，detail 为其版本号或资源地址
    public static void reportEvent(int type, String detail) {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("type", "" + type);
        m.put("detail", detail);
        m.put("time", TimeUtils.formatTimeGmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_event", m);
    }
}
