/*
 * Gift-select chain step that updates the top container's anchor unless the view is horizontal,
 * then always calls chain.proceed.
 */
package com.bralefen.detail.gift;

public class GiftTopContainerProcessor implements GiftSelectProcessor {

    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;
        if (!request.giftView.horizontal) {
            request.giftView.topContainer.updateAnchor(request.anchor);
        }
        chain.proceed(request);
    }
}
