/*
 * Turns the results of gift-send requests into updates on one GiftView: balances, the send
 * button's enabled state, the burst count, countdowns, hiding the panel, and failure dialogs or
 * toasts. Success paths first pass through refreshSendEnabled, which stops all work once the view
 * is invalid. They then adjust the balance for the gift kind and finish in
 * updateGiftViewAfterSend. Failures are dispatched on errno, and balance callbacks write
 * GiftView's balance fields directly. All state lives on the GiftView given to the constructor;
 * this class keeps none of its own.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

/**
 * GiftSendListenerImpl根据发送结果更新gift-view的不同view
 */
class GiftSendListenerImpl implements GiftSendManager.OnSendListener {

    /**
     * The panel whose fields and views every callback reads and writes; set once by the
     * constructor.
     */
    GiftView giftView;

    GiftSendListenerImpl(GiftView giftView) {
        this.giftView = giftView;
    }

    /**
     * 赠送礼物之后，服务器返回结果成功
     */
    @Override
    public void onGiftSentWithVoucher(int requestType, ChatGift chatGift, GiftModel gift, long gemBalance, JSONObject data, boolean giveFree, boolean giveMissBalance) {
        // refreshSendEnabled returns true only when the view is invalid, so this returns early
        // only then; otherwise the send button has already been re-evaluated.
        if (refreshSendEnabled(gift)) return;// 发送按钮可用性判断

        // giveFree is checked before giveMissBalance, so if both are true only the free path runs.
        // When neither is set, onGiftSent handles the send as a normal gift and runs
        // refreshSendEnabled a second time.
        if (giveFree) {// 免费礼物
            giftView.onBalanceChanged(gemBalance);
            updateGiftViewAfterSend(requestType, chatGift, gift, data);
        } else if (giveMissBalance) {
            giftView.updateMissDouNum(gemBalance);
            updateGiftViewAfterSend(requestType, chatGift, gift, data);
        } else {
            onGiftSent(requestType, chatGift, gift, gemBalance, data);
        }
    }

    @Override
    public void onGiftSentWithExtra(int requestType, ChatGift chatGift, GiftModel gift, long gemBalance, JSONObject data, boolean giveFree, boolean giveMissBalance, JSONObject extra) {
        // The experience handling after this call runs even when onGiftSentWithVoucher returned
        // early for an invalid view.
        onGiftSentWithVoucher(requestType, chatGift, gift, gemBalance, data, giveFree, giveMissBalance);
        ExpFacade.getInstance().handleGiftExp(gift, extra);
    }

    /**
     * 赠送礼物之后，服务器返回结果成功
     */
    @Override
    public void onGiftSent(int requestType, ChatGift chatGift, GiftModel gift, long gemBalance, JSONObject data) {
        if (refreshSendEnabled(gift)) return;// 发送按钮可用性判断

        // Only one balance changes per send, chosen by gift kind in this order; a gift matching
        // none of the three changes nothing here.
        if (gift.isGift()) {// 减少花椒豆数量
            giftView.hideHuajiaodouNum(gemBalance);
        } else if (gift.isSunGift()) {// 减少太阳数量
            giftView.hideNumSun(gemBalance);
        } else if (gift.isWelfare()) {  // 减免费礼物剩余数目
            // Decrements the count in place on the GiftModel the caller passed, e.g. free_num 3
            // becomes 2.
            gift.property.free_num -= 1;
        }
        updateGiftViewAfterSend(requestType, chatGift, gift, data);
    }

    /**
     * Shared tail of the success paths. It notifies the callback and re-arms burst mode when the
     * sent gift is still selected, then parses the wait time from data. For gifts that cannot be
     * repeat-sent it schedules hiding, reports the result and starts the countdown. Last, it
     * records the gift as sent for eligible request types.
     */
    private void updateGiftViewAfterSend(int requestType, ChatGift chatGift, GiftModel gift, JSONObject data) {
        // 赠送申请成功回执
        if (giftView.giftCallBack != null) {
            giftView.giftCallBack.onChatGiftSent(chatGift, gift);
            // 当前选中的礼物Id 和刚才赠送的礼物Id 一致 才更新 repeat状态
            GiftModel currentGift = giftView.giftPager.getSelectedGift();
            // TextUtils.equals treats two null ids as equal, so a selected gift with no id matches
            // a sent gift with no id.
            if (currentGift != null && TextUtils.equals(currentGift.giftid, gift.giftid)) {
                //连击模式 缓存当前送出礼物Id
                giftView.giftCallBack.onGiftItemClick(gift, giftView.giftPager.getCurrentItemView());
            }
        }

        // 解析发送等待时间
        giftView.parseWaitTime(gift, data);

        // 可重复赠送 不处理倒计时、关闭界面
        if (!gift.isSupportRepeatSendGift()) {
            if (giftView.isShowing()) {// 发送成功，关闭界面
                if (gift.isTuyaGift()) {
                    // isTuyaGift gifts hide at once through a zero-delay message; other gifts stay
                    // visible for 2000 ms before the handler hides the panel.
                    giftView.handler.sendEmptyMessageDelayed(GiftView.MSG_HIDE_GIFT, 0);
                } else {
                    giftView.handler.sendEmptyMessageDelayed(GiftView.MSG_HIDE_GIFT, 2000);
                }
            }
            if (giftView.giftCallBack != null) {
                // Result code 1 with an empty message is what this success path reports.
                giftView.giftCallBack.onSendResult(gift, 1, "");
            }
            // 发送成功后启动倒计时
            if (gift.isGift() || gift.isSunGift()) {
                giftView.startSendCountdown();
            }
        }

        // 部分平台类型和涂鸦礼物不记录已发送礼物
        if (gift.isGift() && !GiftBaseCache.isLotteryType(requestType)
                && requestType != GiftBaseCache.welfareType && !gift.isTuyaGift() && !GiftBaseCache.isP2pVideoType(requestType)) {
            GiftManagerCache.getInstance().recordSentGift(gift.giftid, requestType);
        }
    }

    /**
     * 礼物发送按钮的可用性判断
     */
    private boolean refreshSendEnabled(GiftModel gift) {
        // An invalid view makes every caller stop before touching any other view.
        if (giftView.isInvalid()) {
            return true;
        }

        // PK反超功能，发送成功后刷新发送按钮的置灰状态
        if (giftView.sendButton != null && giftView.selectedGift != null && TextUtils.equals(gift.giftid, giftView.selectedGift.giftid)) {
            if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                giftView.sendView.setSendEnabled(giftView.selectedGift.canSendPKFreeGift());
            } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                giftView.sendButton.setSendEnabled(giftView.selectedGift.canSendPKFreeGift());
            }
        }

        return false;
    }

    @Override
    public void onGiftSendFailed(int requestType, GiftModel giftModel, int errno, String msg, JSONObject data, boolean noble_bean, boolean longto_enable) {
        // Failures for a hidden panel are dropped entirely: no button refresh, burst decrement,
        // dialog, toast or countdown.
        if (giftView.isInvalid() || !giftView.isShowing()) {
            return;
        }
        // PK反超功能，刷新发送按钮的置灰状态
        if (giftView.sendButton != null && giftView.selectedGift != null) {
            if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                giftView.sendView.setSendEnabled(giftView.selectedGift.canSendPKFreeGift());
            } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                giftView.sendButton.setSendEnabled(giftView.selectedGift.canSendPKFreeGift());
            }
        }
        // Each failure of the current burst gift takes one off burstData.repeatNum.
        if (TextUtils.equals(giftModel.giftid, giftView.burstData.giftId)) {
            giftView.burstData.repeatNum--;
        }

        // Branch order decides the dialog: sun gifts get the sunshine dialog, then noble_bean gets
        // the noble-bean dialog, then the balance dialog. longto_enable and the last branch show
        // the same dialog, but only the last one writes an error log. Each branch needs
        // sendManager, or nothing is shown.
        if (errno == 2202) {
            if (giftModel.isSunGift()) { //太阳不足处理
                if (giftView.sendManager != null) {
                    giftView.sendManager.showSunshineDialog(giftView.getContext());
                }
            } else if (noble_bean) {
                if (giftView.sendManager != null) {
                    giftView.sendManager.showNobleBeanDialog(giftView.getContext(), giftView);
                }
            } else if(longto_enable) {
                if(giftView.sendManager != null)
                    giftView.sendManager.showNoEnoughBalanceDialog(giftView.getContext(), giftView.noBalanceListener);
            } else if(giftView.sendManager != null) {
                giftView.sendManager.showNoEnoughBalanceDialog(giftView.getContext(), giftView.noBalanceListener);
                LogManager.getInstance().e("gift send http result error = " + errno + " - platform=" + requestType);
            }
        } else if (errno == 2215) {
            // For this errno the buff manager is told the gift was sent, the panel closes, and the
            // server's msg is toasted unchanged.
            BuffGiftManager.getInstance().onGiftSent(giftModel);
            if (giftView.isShowing()) {// 关闭界面
                giftView.hideGift(false);
            }
            ToastUtils.showToast(BaseApplication.getContext(), msg);
        } else {
            // Any other errno is turned into text by GiftConstant.getErrorMessage, which also
            // receives the server msg.
            String error = GiftConstant.getErrorMessage(errno, msg);
            ToastUtils.showToast(BaseApplication.getContext(), error);
        }
        // 解析发送等待时间
        giftView.parseWaitTime(giftModel, data);

        // 发送失败后启动倒计时
        if (giftModel != null && (giftModel.isGift() || giftModel.isSunGift())) {

            // Failure also starts the countdown for the same gift kinds as success, except gifts
            // that can be repeat-sent.
            if (!giftModel.isSupportRepeatSendGift()) {//可重复赠送 不处理倒计时
                giftView.startSendCountdown();
            }
        }
    }

    @Override
    public void onGiftSentWithFeed(int requestType, GiftModel gift, long gemBalance, JSONObject data, String msg, BaseFocusFeed feed) {
        // The feed is inserted before the validity check, so it reaches the message stream even
        // after the panel is invalid.
        if (feed != null) {
            // 发送礼物后，插入信息流
            ImApi.getInstance().insertGiftFeed(giftView.videoAnchor.getUid(), gift, feed, msg);
        }

        if (giftView.isInvalid()) {
            return;
        }

        // PK反超功能，发送成功后去掉发送按钮的置灰状态
        if (giftView.sendButton != null) {
            if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                giftView.sendView.setSendEnabled(true);
            } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                giftView.sendButton.setSendEnabled(true);
            }
        }

        if (gift.isGift()) {// 减少花椒豆数量
            giftView.hideHuajiaodouNum(gemBalance);
        } else if (gift.isSunGift()) {// 减少太阳数量
            giftView.hideNumSun(gemBalance);
        } else if (gift.isWelfare()) {  // 减免费礼物剩余数目
            gift.property.free_num -= 1;
        }

        if (giftView.sendSuccessListener != null) {
            giftView.sendSuccessListener.onGiftSent();
        }

    }

    @Override
    public void onBalanceUpdated(long gems, long roseGems) {
        // gems goes to balance and hideHuajiaodouNum; roseGems goes to missDouBalance and
        // hideNumSun.
        giftView.balance = gems;
        giftView.missDouBalance = roseGems;
        giftView.hideHuajiaodouNum(gems);
        giftView.hideNumSun(roseGems);
    }

    @Override
    public void onAllBalancesUpdated(long gems, long roseGems, long huajiaodou, long scores) {
        if (giftView.isInvalid()) {
            return;
        }

        PaymentMethod.refresh();

        updatePaymentIcon(giftView.isSpecialRoom(), huajiaodou, scores);

        // Order matters: this call sets missDouBalance to roseGems, and the assignment below
        // overwrites it with scores. For example, roseGems 10 and scores 25 leave missDouBalance
        // at 25.
        onBalanceUpdated(gems, roseGems);

        giftView.huajiaodouBalance = huajiaodou;
        giftView.onBalanceChanged(huajiaodou);

        giftView.missDouBalance = scores;
        giftView.updateMissDouNum(scores);
    }

    private void updatePaymentIcon(boolean specialRoom, long huajiaodou, long scores) {
        // Any source other than 697 takes the video processor; only 697 uses the live-room
        // processor, which also receives specialRoom.
        if (giftView.source != 697) {// 视频页
            new VideoPaymentIconProcessor().updatePaymentIcon(giftView, huajiaodou);
        } else {// 直播间
            new LiveRoomPaymentIconProcessor().updatePaymentIcon(giftView, huajiaodou, specialRoom);
        }
    }
}
