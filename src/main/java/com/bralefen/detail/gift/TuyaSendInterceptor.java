package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * 涂鸦礼物发送拦截
 */
class TuyaSendInterceptor implements GiftSendInterceptor {

    /**
     * Every request goes on to the next interceptor unchanged, so nothing here blocks or alters a
     * send.
     */
    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView view = request.view;
        chain.proceed(request);
    }

    private void sendGift(GiftModel model, GiftSendRequest request) {
        request.view.sendManager.send(model, "", request.view.roomType, request.view.anchor, request.view.feedId, "", PaymentMethod.getType(), PaymentMethod.getExtra());
    }
}
