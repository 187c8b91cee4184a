package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;

/**
 * The currency the gift panel pays with: coins (517), noble beans, the voucher (804), or, in party
 * rooms, miss beans, the alternate payment (805). The user's last choice of noble beans and of
 * miss beans is kept per user and restored when the panel opens.
 */
public class PaymentMethod {

    public static final int TYPE_COIN = 517;
    public static final int TYPE_NOBLE_BEAN = 804;
    public static final int TYPE_MISS_BEAN = 805;

    private static final String NOBLE_PREFERRED_KEY = "gift_payment_noble_preferred_";
    private static final String MISS_BEAN_PREFERRED_KEY = "gift_payment_miss_bean_preferred_";

    private static int type = TYPE_COIN;
    private static boolean nobleAvailable;

    public static void setPaymentType(int paymentType) {
        type = paymentType;
    }

    public static boolean isVoucherPayment() {
        return type == TYPE_NOBLE_BEAN;
    }

    public static boolean isAlternatePayment() {
        return type == TYPE_MISS_BEAN;
    }

    public static boolean isWalletPayment() {
        return type == TYPE_COIN;
    }

    /**
     * Whether the user may pay with noble beans here, and so whether the switch icon shows.
     */
    public static void setNobleAvailable(boolean available) {
        nobleAvailable = available;
    }

    public static boolean shouldShowIcon() {
        return nobleAvailable;
    }

    /**
     * Keeps the choice just made between coins and noble beans.
     */
    public static void onNoblePaymentSwitched() {
        PreferenceManager.setBooleanValue(NOBLE_PREFERRED_KEY + UserUtils.getUserId(), isVoucherPayment());
    }

    public static boolean isBeanPaymentPreferred() {
        return !PreferenceManager.getBooleanValue(NOBLE_PREFERRED_KEY + UserUtils.getUserId(), false);
    }

    /**
     * Keeps the choice just made between coins and miss beans.
     */
    public static void onMissBeanPaymentSwitched() {
        PreferenceManager.setBooleanValue(MISS_BEAN_PREFERRED_KEY + UserUtils.getUserId(), isAlternatePayment());
    }

    public static boolean isMissBeanPreferred() {
        return PreferenceManager.getBooleanValue(MISS_BEAN_PREFERRED_KEY + UserUtils.getUserId(), false);
    }

    /**
     * Back to the kept choice: noble beans while they are available and chosen, else coins.
     */
    public static void refresh() {
        type = nobleAvailable && !isBeanPaymentPreferred() ? TYPE_NOBLE_BEAN : TYPE_COIN;
    }

    /**
     * A send goes ahead only with the payment it was prepared for: a voucher send while noble beans
     * are still chosen, any other while they are not.
     */
    public static boolean checkPayment(GiftModel gift, boolean isVoucher) {
        return gift != null && isVoucher == isVoucherPayment();
    }
}
