/*
 * Records the chosen gift and PK info on the GiftView, then passes the request down the select
 * chain. Along the way it hides changePaymentIcon for gifts without repeat-send support and, in
 * landscape, for every gift. Otherwise the icon's visibility is left unchanged.
 */
package com.bralefen.detail.gift;

import android.view.View;

import com.bralefen.utils.DisplayUtils;

public class RepeatSelectProcessor implements GiftSelectProcessor {

    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;
        request.giftView.selectedGift = request.gift;
        request.giftView.selectedPkInfo = request.pkInfo;

        if (request.gift.isSupportRepeatSendGift()) {
            if (DisplayUtils.isLandscape()) {
                request.giftView.changePaymentIcon.setVisibility(View.GONE);
            }
        } else {
            request.giftView.changePaymentIcon.setVisibility(View.GONE);
        }

        chain.proceed(request);
    }
}
