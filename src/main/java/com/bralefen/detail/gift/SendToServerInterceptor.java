/*
 * Sends the prepared burst gift through the GiftView's sendManager, picking one path from the room
 * type and the gift's kind. A PK room takes precedence over every gift kind. Otherwise ordinary
 * gifts split into interactive ones with a cooldown, video-room ones and normal ones, while sun
 * and welfare gifts have their own calls. Each send method first asks GiftRepeatHelper for the
 * extra JSON and sends nothing when it returns null. chain.proceed is never called, so the chain
 * stops here, and a gift that matches no kind is not sent.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

public class SendToServerInterceptor implements GiftSendInterceptor {

    /**
     * Builds the extra JSON for each request; every send method uses it.
     */
    private GiftRepeatHelper repeatHelper;

    SendToServerInterceptor(GiftRepeatHelper repeatHelper) {
        this.repeatHelper = repeatHelper;
    }

    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView giftView = request.giftView;
        GiftCustomRepeatBean repeatBean = request.repeatBean;
        // The PK check comes first, so a gift of any kind in a PK room goes through sendPkGift.
        if (GiftBaseCache.isPkRoom(giftView.roomType)) {
            sendPkGift(request);
        } else if (giftView.burstData.giftModel.isGift()) {
            if (giftView.burstData.giftModel.isInteractive()) {
                // timestamps maps a gift id to the epoch-millisecond time its cooldown ends; a
                // missing entry means no cooldown.
                Long time = giftView.timestamps.get(giftView.burstData.giftModel.giftid);
                if (time != null && time > System.currentTimeMillis()) {
                    String toast = giftView.burstData.giftModel.getCoolingToast();
                    // An empty cooling toast falls back to the gift_rest_for_aunchor string.
                    if (TextUtils.isEmpty(toast)) {
                        toast = StringUtils.getString(R.string.gift_rest_for_aunchor);
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), toast);
                    return;
                }

                // getCoolingTime is in seconds: 30 sets the end to now plus 30000 ms, and 0 or
                // less records nothing. The cooldown is stored before sendInteractiveGift runs, so
                // it starts whether or not that call goes on to send.
                int time1 = giftView.burstData.giftModel.getCoolingTime();
                if (time1 > 0) {
                    giftView.timestamps.put(giftView.burstData.giftModel.giftid, System.currentTimeMillis() + time1 * 1000);
                }

                sendInteractiveGift(request);
            } else if (GiftBaseCache.isVideoRoom(giftView.roomType)) {
                if (!isHandledLocally(request)) {
                    // Video-room gifts go out with an empty product id and the GiftView's
                    // videoFeed.
                    sendWithExtra(request, "");
                }
            } else {
                sendNormalGift(request);
            }
        } else if (giftView.burstData.giftModel.isSunGift()) {
            sendSunGift(request);
        } else if (giftView.burstData.giftModel.isWelfare()) {
            sendWelfareGift(request);
        }
    }

    private boolean isHandledLocally(GiftSendRequest request) {

        return false;
    }

    private void sendNormalGift(GiftSendRequest request) {
        // Unlike the other send methods, this one hands sendGiftWithExtra the JSONObject itself
        // rather than its string, along with sourceTag and both payment flags.
        JSONObject extra = repeatHelper.buildExtra(request);
        if (extra == null) {
            return;
        }
        request.giftView.sendManager.sendGiftWithExtra(request.giftView.burstData.giftModel, request.giftView.roomType,
                request.giftView.anchor, request.giftView.feedId, extra, PaymentMethod.isVoucherPayment(), request.giftView.sourceTag, PaymentMethod.isAlternatePayment());
    }

    private void sendInteractiveGift(GiftSendRequest request) {
        // Only an interactive GiftView sends; otherwise the user gets the gift_cant_aunchor toast.
        if (request.giftView.interactive) {
            JSONObject extra = repeatHelper.buildExtra(request);
            if (extra == null) {
                return;
            }
            request.giftView.sendManager.sendGiftWithPaymentCheck(request.giftView.burstData.giftModel, request.giftView.roomType,
                    request.giftView.anchor, request.giftView.feedId, extra.toString(), PaymentMethod.isVoucherPayment(), PaymentMethod.isAlternatePayment());
        } else {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_cant_aunchor));
        }
    }

    private void sendPkGift(GiftSendRequest request) {
        JSONObject extra = repeatHelper.buildExtra(request);
        if (extra == null) {
            return;
        }

        // Sending needs the selected PK info, a non-empty pkId and pkInfo. If any is missing,
        // nothing is sent, even though the extra was already built.
        if (request.giftView.selectedPkInfo == null || TextUtils.isEmpty(request.giftView.pkId) || request.giftView.pkInfo == null) {
            return;
        }
        // A free PK gift in free mode has its progress reset first. The send control is then
        // enabled only if canSendPKFreeGift still holds after the reset.
        if (request.giftView.burstData.giftModel.canSendPKFreeGift() && request.giftView.pkFreeMode) {
            request.giftView.burstData.giftModel.resetPKFreeProgress();
            if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                request.giftView.sendView.setSendEnabled(request.giftView.burstData.giftModel.canSendPKFreeGift());
            } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                request.giftView.sendButton.setSendEnabled(request.giftView.burstData.giftModel.canSendPKFreeGift());
            }
        }
        request.giftView.sendManager.sendPkGift(request.giftView.burstData.giftModel, request.giftView.roomType, request.giftView.feedId, extra.toString(),
                request.giftView.pkId, request.giftView.selectedPkInfo, request.giftView.isOfficialPk(),
                request.giftView.pkInfo.getSponsor(), PaymentMethod.isVoucherPayment(), PaymentMethod.isAlternatePayment(),
                request.giftView.sourceTag);
    }

    private void sendSunGift(GiftSendRequest request) {
        JSONObject extra = repeatHelper.buildExtra(request);
        if (extra == null) {
            return;
        }
        // Sun and welfare gifts pass the literal 19 where the other calls pass the GiftView's
        // roomType.
        request.giftView.sendManager.sendSunGift(request.giftView.burstData.giftModel, 19, request.giftView.anchor, request.giftView.feedId, extra.toString());
    }

    private void sendWithExtra(GiftSendRequest request, String productId) {
        JSONObject extra = repeatHelper.buildExtra(request);
        if (extra == null) {
            return;
        }
        request.giftView.sendManager.sendGiftWithFeed(request.giftView.burstData.giftModel, request.giftView.roomType,
                request.giftView.anchor, request.giftView.feedId, extra.toString(), productId, request.giftView.videoFeed);
    }

    private void sendWelfareGift(GiftSendRequest request) {
        JSONObject extra = repeatHelper.buildExtra(request);
        if (extra == null) {
            return;
        }
        request.giftView.sendManager.sendGiftWithTag(request.giftView.burstData.giftModel, 19, request.giftView.anchor, request.giftView.feedId,
                extra.toString(), request.giftView.sourceTag);
    }

}
