/*
 * A send-chain step that continues only when the burst gift allows a free PK send, and otherwise
 * ends the chain silently.
 */
package com.bralefen.detail.gift;

/**
 * 处理pk免费礼物送出的拦截逻辑
 */
public class PKFreeSendInterceptor implements GiftSendInterceptor {

    @Override
    public void intercept(GiftSendRequestChain chain) {

        // 检查是否满足送免费礼物的条件
        final GiftSendRequest req = chain.request;

        // burstData and its giftModel must be non-null when this step runs.
        if (!req.giftView.burstData.giftModel.canSendPKFreeGift()) {
            return;
        }

        chain.proceed(req);
    }
}
