/*
 * Copies the GiftView's send count into the gift's quanmaiSize, updates experience for the gift
 * through ExpFacade, then always proceeds down the chain.
 */
package com.bralefen.detail.gift;

public class ExpSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        if (chain.request.giftView != null) {
            chain.request.gift.quanmaiSize = chain.request.giftView.getSendCount();
        }
        ExpFacade.getInstance().updateExp(chain.request.gift);
        chain.proceed(chain.request);

    }
}
