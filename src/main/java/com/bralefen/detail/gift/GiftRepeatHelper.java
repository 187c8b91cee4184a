package com.bralefen.detail.gift;

import com.bralefen.user.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the repeat part of a gift send from the gift view's burst: a custom repeat count starts a
 * new series; otherwise a send within REPEAT_WINDOW_MS of the last keeps the repeat id and counts
 * one more, and a later one starts over.
 */
class GiftRepeatHelper {

    static final int REPEAT_WINDOW_MS = 3000;

    /**
     * A repeat id unique to this user, anchor, room and moment.
     */
    static String buildRepeatKey(String anchorUid, String feedId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; ++i) {
            sb.append((int) (Math.random() * 10));
        }
        return "@" + UserUtils.getUserId() + anchorUid + feedId + System.currentTimeMillis() + sb.toString();
    }

    /**
     * The extra JSON of the send, advancing the burst; null (nothing is sent) without a burst gift.
     */
    JSONObject buildExtra(GiftSendRequest request) {
        GiftView giftView = request.giftView;
        GiftBurstsBean burst = giftView.burstData;
        if (burst.giftModel == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            if (burst.giftModel.isSupportRepeatSendGift()) {
                long now = System.currentTimeMillis();
                if (request.repeatBean != null && request.repeatBean.number > 1) {
                    burst.repeatNum = 1;
                    burst.repeatId = buildRepeatKey(giftView.anchorUid, giftView.feedId);
                    json.put("customRepeat", request.repeatBean.toJsonObject());
                } else if (now - burst.lastSendTime > REPEAT_WINDOW_MS) {
                    burst.repeatNum = 1;
                    burst.repeatId = buildRepeatKey(giftView.anchorUid, giftView.feedId);
                } else {
                    burst.repeatNum++;
                }
                burst.lastSendTime = now;
                json.put("repeatId", burst.repeatId);
                json.put("repeatNum", burst.repeatNum);
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
