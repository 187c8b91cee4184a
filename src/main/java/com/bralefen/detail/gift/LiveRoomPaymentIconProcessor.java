/*
 * Picks the payment type and the visibility of the payment controls from the signed-in user's
 * noble status and the given balance. The change-payment icon is hidden in every branch. With no
 * user bean the method returns early. Otherwise, when refreshLabel is set, the type is decided
 * once more by the miss-bean preference, which overrides the earlier choice.
 */
package com.bralefen.detail.gift;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;

/**
 * 处理 LiveRoom 模式支付方式切换的Icon展示
 */
class LiveRoomPaymentIconProcessor {
    void updatePaymentIcon(GiftView giftView, long balance, boolean refreshLabel) {
        if (giftView == null) {
            return;
        }

        // A null user bean is handled as a signed-out user: type 517 with noble payment
        // unavailable.
        AuchorBean anchorBean = UserUtils.getUserBean();
        if (anchorBean == null) {
            giftView.setSpecialRoomVisible(View.VISIBLE);
            giftView.changePaymentIcon.setVisibility(View.GONE);
            DisplayUtils.dip2px(10.0f);
            PaymentMethod.setPaymentType(517);
            PaymentMethod.setNobleAvailable(false);
            return;
        } else {
            // Only a positive balance lets a noble user leave type 517. Zero or a negative value
            // falls to the else branch.
            if (balance > 0) {
                // balance not zero
                if (!AuthorBeanHelper.hasNoble(anchorBean)) {
                    giftView.setSpecialRoomVisible(View.VISIBLE);
                    giftView.changePaymentIcon.setVisibility(View.GONE);
                    DisplayUtils.dip2px(10.0f);
                    PaymentMethod.setPaymentType(517);
                    PaymentMethod.setNobleAvailable(false);
                } else {
                    // A noble user who prefers beans keeps type 517, while noble payment is still
                    // marked available for later switching.
                    if (PaymentMethod.isBeanPaymentPreferred()) {
                        giftView.setSpecialRoomVisible(View.VISIBLE);
                        giftView.changePaymentIcon.setVisibility(View.GONE);
                        DisplayUtils.dip2px(0.0f);
                        PaymentMethod.setPaymentType(517);
                        PaymentMethod.setNobleAvailable(true);
                    } else {
                        // Otherwise a noble user pays with type 804, and the special-room row is
                        // hidden.
                        giftView.setSpecialRoomVisible(View.GONE);
                        giftView.changePaymentIcon.setVisibility(View.GONE);
                        DisplayUtils.dip2px(0.0f);
                        PaymentMethod.setPaymentType(804);
                        PaymentMethod.setNobleAvailable(true);
                    }
                }
            } else {
                // balance is zero
                giftView.setSpecialRoomVisible(View.VISIBLE);
                giftView.changePaymentIcon.setVisibility(View.GONE);
                DisplayUtils.dip2px(10.0f);
                PaymentMethod.setPaymentType(517);
                PaymentMethod.setNobleAvailable(false);

                AuthorBeanHelper.hasNoble(anchorBean);
            }
        }
        if (refreshLabel) {
            // This check runs after every non-null branch and replaces the type chosen above, with
            // either 805 or 517.
            if (PaymentMethod.isMissBeanPreferred()) {
                PaymentMethod.setPaymentType(805);
                giftView.setProomPaymentVisible(View.VISIBLE);
            } else {
                PaymentMethod.setPaymentType(517);
                giftView.setProomPaymentVisible(View.GONE);
            }
        }
    }
}
