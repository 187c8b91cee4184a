/*
 * Send interceptor for graffiti gifts whose intercept passes every request on unchanged to the
 * next interceptor. sendGift hands a model to the view's send manager with the room type, anchor,
 * feed id and the two PaymentMethod flags.
 */
package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * 涂鸦礼物发送拦截
 */
class TuyaSendInterceptor implements GiftSendInterceptor {

    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView view = request.giftView;
        chain.proceed(request);
    }

    private void sendGift(GiftModel model, GiftSendRequest request) {
        request.giftView.sendManager.sendTuyaGift(model, "", request.giftView.roomType, request.giftView.anchor, request.giftView.feedId, "", PaymentMethod.isVoucherPayment(), PaymentMethod.isAlternatePayment());
    }
}
