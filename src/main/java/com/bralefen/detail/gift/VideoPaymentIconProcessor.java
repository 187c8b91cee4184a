/*
 * Sets the gift view's payment icons for a room. The change-payment icon is always hidden. A
 * non-special room shows the special-room part and sets payment type 517 with noble payment off,
 * while a special room follows PaymentMethod.shouldShowIcon.
 */
package com.bralefen.detail.gift;

import android.view.View;

public class VideoPaymentIconProcessor {
    void updatePaymentIcon(GiftView views,long paytype){
        views.changePaymentIcon.setVisibility(View.GONE);
        if (!views.isSpecialRoom()) {
            views.setSpecialRoomVisible(View.VISIBLE);
            PaymentMethod.setPaymentType(517);
            PaymentMethod.setNobleAvailable(false);
        } else {
            views.trackPayment((PaymentMethod.shouldShowIcon() ? View.VISIBLE : View.GONE));
        }
    }

}
