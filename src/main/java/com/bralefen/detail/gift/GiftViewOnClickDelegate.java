/*
 * Routes each click on the gift panel to its action by view id: sending or describing a backpack
 * item, switching between the gift and backpack tabs, changing the payment type, recharging, and
 * firing a burst send. Every branch reads and writes the package-visible fields of the wrapped
 * GiftView directly, such as its tabs, the selected backpack item, the payment popup, the handler
 * and the send controls. Several branches go through the login check first and stop after
 * gotoLogin when no user is signed in. Payment branches record the new type in PaymentMethod and
 * then call its switch notifier.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;

/**
 * 处理 GiftView 的所有 OnClick 点击逻辑
 */
class GiftViewOnClickDelegate {
    /**
     * Shared with GiftView; every branch below acts on this object's fields rather than on state
     * of its own.
     */
    private final GiftView giftView;

    GiftViewOnClickDelegate(GiftView giftView) {
        this.giftView = giftView;
    }

    void onClick(View view) {
        int id = view.getId();

        // getId is read before this check, so the clicked view itself must be non-null even when
        // giftView is null.
        if (giftView == null) {
            return;
        }

        switch (id) {
            case R.id.backpack_item_send_button:
                // A new bean is built on each click; it is final because the dialog callbacks
                // below capture it and may run later.
                final BackpackUseBean useBean = new BackpackUseBean();
                // 根据来源区分主播端、看播端的使用场景
                switch (giftView.source) {
                    case 226:
                        useBean.useFrom = "huajiaotai_kanbo";
                        break;
                    case 225:
                        useBean.useFrom = "huajiaotai_zhubo";
                        break;
                    case 221:
                        useBean.useFrom = "live_zhubo";
                        break;
                    case 697:
                        useBean.useFrom = "live_kanbo";
                        break;
                    // Any other source leaves useFrom at the bean's default value.
                    default:
                        break;
                }
                useBean.liveid = giftView.feedId;
                // The anchor's uid is preferred; anchorUid is used only when no anchor object is
                // set.
                useBean.userid = giftView.anchor != null ? giftView.anchor.getUid() : giftView.anchorUid;
                useBean.platform = giftView.roomType;

                // 判断是否带隐身属性，弹出隐身确认弹窗
                if (giftView.selectedBackpackItem != null && giftView.selectedBackpackItem.is_quit_stealth == 1) {
                    // On reject nothing is used; on allow the item is used and invisibleCallback
                    // fires; on skip the item is used without that callback. The callbacks read
                    // selectedBackpackItem when they run, not when the dialog opens.
                    NobleInvisibleHelper.getInstance().checkAndShow(giftView.getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                        @Override
                        public void onRejected() {
                        }

                        @Override
                        public void onAllowed() {
                            giftView.backpackManager.useItem(useBean, giftView.selectedBackpackItem);
                            if (giftView.invisibleCallback != null) {
                                giftView.invisibleCallback.onCallback();
                            }
                        }

                        @Override
                        public void onSkipped() {
                            giftView.backpackManager.useItem(useBean, giftView.selectedBackpackItem);
                        }
                    });
                } else {
                    // Also reached when no backpack item is selected, so useItem then receives
                    // null.
                    giftView.backpackManager.useItem(useBean, giftView.selectedBackpackItem);
                }
                break;
            case R.id.backpack_item_detail:
            case R.id.backpack_item_detail_horizontal:
                if (giftView.selectedBackpackItem != null) {
                    // Opens the selected item's desc_url in a rounded H5 dialog; a tap with no
                    // selection does nothing.
                    JumpUtils.H5RoundDialog.create(giftView.selectedBackpackItem.desc_url).launch();
                }
                break;
            case R.id.gift_tab:
            case R.id.horizontal_gift_tab:
                // The vertical and horizontal tab pairs are set together so both layouts show the
                // same tab whichever orientation is active.
                giftView.giftTab.setSelected(true);
                giftView.verticalBackpackTab.setSelected(false);
                giftView.horizontalGiftTab.setSelected(true);
                giftView.horizontalBackpackTab.setSelected(false);
                giftView.showBackpack(false);
                if (UserUtils.isLogin()) {
                    // The wallet balance is refreshed only for a signed-in user; otherwise the
                    // shown balance is left as it was.
                    long balance = WalletManager.getBalance(UserUtils.getUserId());
                    giftView.onBalanceChanged(balance);
                }
                giftView.proomAuchorListView.setBackpackReset(false);
                // The experience view is shown on the gift tab only in portrait, and the backpack
                // branch below always hides it.
                ExpFacade.getInstance().setVisible(!DisplayUtils.isLandscape());
                ExpFacade.getInstance().updateVisibility();
                break;
            case R.id.gift_proom_select_follow:
                if (giftView.proomAuthorListener != null
                        && giftView.anchor != null) {
                    giftView.proomAuthorListener.onAuthorFollowClick(giftView.anchor);
                }
                break;
            case R.id.gift_proom_select_info:
                if (giftView.proomAuthorListener != null
                        && giftView.anchor != null) {
                    giftView.proomAuthorListener.onAuthorProfileClick(giftView.anchor);
                }
                break;
            case R.id.vertical_backpack_tab:
            case R.id.horizontal_backpack_tab:
                // The backpack needs a signed-in user; otherwise the panel is closed and the
                // return skips the tab switch.
                if (!UserUtils.isLogin()) {
                    giftView.gotoLogin();
                    giftView.hideGift(false);
                    return;
                }
                // The repeat timer is stopped before the backpack shows, so a pending repeat send
                // does not carry over to it.
                giftView.cancelRepeatTimer();
                giftView.verticalBackpackTab.setSelected(true);
                giftView.giftTab.setSelected(false);
                giftView.horizontalBackpackTab.setSelected(true);
                giftView.horizontalGiftTab.setSelected(false);
                // Opening the backpack dismisses both tip bubbles, the same as tapping a tip.
                giftView.verticalBackpackTips.setVisibility(View.GONE);
                giftView.horizontalBackpackTips.setVisibility(View.GONE);
                giftView.showBackpack(true);
                giftView.proomAuchorListView.setBackpackReset(true);
                ExpFacade.getInstance().setVisible(false);
                ExpFacade.getInstance().updateVisibility();
                break;
            case R.id.vertical_backpack_tab_tips:
            case R.id.horizontal_backpack_tab_tips:
                giftView.verticalBackpackTips.setVisibility(View.GONE);
                giftView.horizontalBackpackTips.setVisibility(View.GONE);
                //无break，继续执行default分支
            default:
                // A pending send countdown is dropped and the send control for the current show
                // type is disabled before the panel hides.
                giftView.handler.removeMessages(GiftView.MSG_SEND_COUNTDOWN);
                if (giftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                    giftView.sendView.setSendEnabled(false);
                } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                    giftView.sendButton.setSendEnabled(false);
                }
                giftView.hideGift(false);
                break;
            case R.id.change_payment_method:
                if (!UserUtils.isLogin()) {
                    giftView.gotoLogin();
                    return;
                }
                // With a balance of zero or less the type is set to 517 directly; the popup stays
                // open and no switch notifier runs.
                if (giftView.huajiaodouBalance <= 0) {//余额为0
                    PaymentMethod.setPaymentType(517);
                } else {//余额不为0，切换支付方式
                    giftView.paymentPopup.dismiss();
                    // Toggles between type 517 and type 804 from the current voucher state. The
                    // values 0 and 8 passed to setSpecialRoomVisible equal View.VISIBLE and
                    // View.GONE.
                    if (PaymentMethod.isVoucherPayment()) {
                        giftView.setSpecialRoomVisible(0);
                        StringUtils.getString(R.string.gift_bralefen_bean, new Object[]{});
                        PaymentMethod.setPaymentType(517);
                    } else {
                        StringUtils.getString(R.string.gift_noble_bean, new Object[]{});
                        giftView.setSpecialRoomVisible(8);
                        PaymentMethod.setPaymentType(804);
                    }
                    giftView.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // Runs only after the type has changed, so listeners read the new value.
                    PaymentMethod.onNoblePaymentSwitched();
                }
                break;
            case R.id.proom_change_payment_method_layout:
                if (!UserUtils.isLogin()) {
                    giftView.gotoLogin();
                    return;
                }
                LivingLog.e("PROOM7", String.format("proom_change_payment_method_layout"));
                giftView.paymentPopup.dismiss();
                // Toggles between type 517 and type 805, showing the proom payment row (0) only
                // for 805.
                if (PaymentMethod.isAlternatePayment()) {
                    giftView.setProomPaymentVisible(8);
                    StringUtils.getString(R.string.gift_bralefen_bean, new Object[0]);
                    PaymentMethod.setPaymentType(517);
                } else {
                    StringUtils.getString(R.string.gift_miss_bean, new Object[]{});
                    giftView.setProomPaymentVisible(0);
                    PaymentMethod.setPaymentType(805);
                }
                giftView.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                PaymentMethod.onMissBeanPaymentSwitched();
                break;
            case R.id.layout_root:
                // A tap on the root area outside the panel closes it.
                giftView.hideGift(false);
                break;
            case R.id.layout_recharge:
                if (!UserUtils.isLogin()) {
                    giftView.gotoLogin();
                    return;
                }
                // Both events are logged before the payment page opens; the video-room event is
                // added only for video room types.
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_btn_click");
                if (GiftBaseCache.isVideoRoom(giftView.roomType)) {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "video_gift_balance");
                }
                if (giftView.sendManager != null) {
                    giftView.sendManager.openPaymentPage(giftView.getContext());
                }
                // In landscape the panel is removed at once, with no animation, and the play view
                // is told it is no longer showing.
                if (giftView.horizontal) {
                    giftView.hideGiftImmediately();
                    if (giftView.playView != null) {
                        giftView.playView.setGiftShowing(false);
                    }
                }
                break;
            case R.id.layout_recharge_sun:
                // The event is logged before the login check, so taps from signed-out users are
                // counted too.
                EventAgentWrapper.onEvent(giftView.getContext(), "sunshine_amount_click");
                if (!UserUtils.isLogin()) {
                    giftView.gotoLogin();
                    return;
                }
                if (giftView.giftCallBack != null) {
                    giftView.giftCallBack.onBackpackClick();
                }
                break;
            case R.id.noble_indicator:
                if (!UserUtils.isLogin()) {
                    giftView.gotoLogin();
                    return;
                }
                // A non-Activity context returns without hiding the panel.
                if (!(giftView.getContext() instanceof Activity)) {
                    return;
                }
                giftView.hideGift(false);
                break;
            case R.id.circle_burst_view:
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_burst_click");
                if (giftView.horizontal) {
                    EventAgentWrapper.onEvent(giftView.getContext(), "horizontal_play_gift");
                }
                // A burst click sends with no custom repeat bean. The old animation is cleared so
                // that quick repeated taps restart the scale effect each time.
                giftView.sendGift((GiftCustomRepeatBean) null);
                view.clearAnimation();
                view.startAnimation(giftView.repeatScaleAnim);
                break;
        }
    }
}
