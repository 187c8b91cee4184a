/*
 * Checks that the user can pay for the burst gift before letting the send chain continue. It
 * closes the play view's tip popup and works out tempPay on the gift model from its price, a price
 * buff ratio and the repeat count. It then compares that cost with the balance for the payment
 * method or gift kind. When funds fall short it opens the matching dialog through sendManager and,
 * in most such cases, stops the chain; otherwise it proceeds.
 */
package com.bralefen.detail.gift;

import com.engine.logfile.LogManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;

public class ShowNoEnoughInterceptor implements GiftSendInterceptor {

    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView giftView = request.giftView;
        if (giftView.playView != null) {
            giftView.playView.popupTips.dismiss();
        }

        BuffGiftManager manager = BuffGiftManager.getInstance();
        if (giftView.burstData.giftModel.isGift()) {
            // A buff-eligible gift is charged its plain price. Otherwise an active price buff
            // scales the price and rounds up, e.g. price 99 with ratio 0.85 gives ceil(84.15) =
            // 85.
            if (BuffGiftManager.isBuffEligible(giftView.roomType, giftView.burstData.giftModel)) {
                giftView.burstData.giftModel.tempPay = giftView.burstData.giftModel.getPrice();
            } else {
                giftView.burstData.giftModel.tempPay = manager.hasGift("price") ? (long) Math.ceil(giftView.burstData.giftModel.getPrice() * manager.getBuffRatio("price")) : giftView.burstData.giftModel.getPrice();
            }
            // A positive repeat count multiplies the cost only for gifts that support repeat
            // sending, e.g. 85 × 10 = 850.
            if (request.repeatBean != null && request.repeatBean.number>0 && giftView.burstData.giftModel.isSupportRepeatSendGift()) {
                giftView.burstData.giftModel.tempPay *= request.repeatBean.number;
            }

            if (PaymentMethod.isVoucherPayment()) {
                // A negative balance counts as not enough. In this voucher branch the check also
                // needs a non-null sendManager, so without one the send goes ahead; the balance
                // branch below returns either way.
                if ((giftView.huajiaodouBalance < 0 || giftView.burstData.giftModel.tempPay > giftView.huajiaodouBalance)
                        && giftView.sendManager != null) {
                    giftView.sendManager.showNobleBeanDialog(giftView.getContext(), giftView);
                    LogManager.getInstance().e("gift send preview result tempPay = " + giftView.burstData.giftModel.tempPay + " - tempBalanceBraleFenVoucher=" + giftView.huajiaodouBalance);
                    return;
                }
            } else if (!PaymentMethod.isAlternatePayment()) {
                // Reached only for the default payment method; alternate payment skips the balance
                // check entirely.
                if (giftView.balance < 0 || giftView.burstData.giftModel.tempPay > giftView.balance) {
                    if (giftView.sendManager != null) {
                        giftView.sendManager.showNoEnoughBalanceDialog(giftView.getContext(), giftView.noBalanceListener);
                        LogManager.getInstance().e("gift send preview result tempPay = " + giftView.burstData.giftModel.tempPay + " - tempBalance=" + giftView.balance);
                    }
                    return;
                }
            }
        } else if (giftView.burstData.giftModel.isSunGift()) {
            giftView.burstData.giftModel.tempPay = giftView.burstData.giftModel.getPrice();
            // Sun gifts multiply by any positive repeat count without checking repeat support, and
            // the cost is compared with missDouBalance.
            if (request.repeatBean != null && request.repeatBean.number>0) {
                giftView.burstData.giftModel.tempPay *= request.repeatBean.number;
            }
            if (giftView.missDouBalance < 0 || giftView.burstData.giftModel.tempPay > giftView.missDouBalance) {

                if (giftView.sendManager != null) {
                    giftView.sendManager.showSunshineDialog(giftView.getContext());
                }
                return;
            }
        }
        // MSG_HIDE_GIFT on the view's handler is cancelled only when the send goes ahead. Kinds
        // other than gift and sun skip both checks.
        giftView.handler.removeMessages(GiftView.MSG_HIDE_GIFT);
        chain.proceed(request);
    }
}
