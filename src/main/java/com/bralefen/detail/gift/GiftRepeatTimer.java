/*
 * Counts down three seconds in 100 ms ticks after a repeat send and drives the send controls of
 * the owning GiftView, whose fields it reads and writes directly. Each tick shows the remaining
 * time in tenths of a second, in the send view for the circle layout or in the burst view for the
 * rect layout. On finish it restores the normal send button and, unless timerCancelled was set,
 * starts the wait countdown through the GiftView handler; it also zeroes the burst repeat count.
 */
package com.bralefen.detail.gift;

import android.os.CountDownTimer;
import android.view.View;

import com.bralefen.utils.LivingLog;

/**
 * 礼物连发定时器
 */
class GiftRepeatTimer extends CountDownTimer{
    /**
     * 先把礼物连发按钮锁住3秒
     */
    final static int TIMER_DURATION = 3000;
    private static final String TAG = "GiftRepeatTimer";
    GiftView giftView;
    GiftRepeatTimer(GiftView giftView) {
        super(TIMER_DURATION, 100);
        this.giftView = giftView;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
            giftView.sendView.sendButton.setCountDownSend();
            // Dividing by 100 gives tenths of a second; e.g. 2350 ms left shows 23.
            giftView.sendView.setCountDownTime(String.valueOf(millisUntilFinished / 100));
        } else if (GiftView.showType == GiftView.GiftViewShowType.RECT){
            giftView.burstView.setVisibility(View.VISIBLE);
            giftView.burstView.setContentText("" + millisUntilFinished / 100);
            giftView.sendButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void onFinish() {
        if(GiftView.showType == GiftView.GiftViewShowType.CIRCLE){
            giftView.burstView.setVisibility(View.GONE);
            giftView.sendView.sendButton.setNormalSend();
        } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
            giftView.burstView.setVisibility(View.GONE);
            giftView.sendButton.setVisibility(View.VISIBLE);
        }
        LivingLog.e(TAG, "timer finish, mGiftWaitTime:" + giftView.waitTime + ", isPagerReset:" + giftView.timerCancelled);
        // A set flag skips the wait countdown for this finish only and is cleared, so the next run
        // behaves normally.
        if (giftView.timerCancelled) {
            giftView.timerCancelled = false;
        } else {
            // Starts the wait countdown only when one is configured and none is running. Message
            // MSG_SEND_COUNTDOWN is removed first so at most one is queued.
            if (giftView.waitTime > 0 && giftView.countdown == 0) {
                giftView.countdown = giftView.waitTime;
                if (giftView.waitTime > 0 && giftView.handler != null){ // 如果礼物连发时间大于0显示倒数
                    giftView.handler.removeMessages(GiftView.MSG_SEND_COUNTDOWN);
                    giftView.handler.sendEmptyMessage(GiftView.MSG_SEND_COUNTDOWN);
                }

            }
        }
        if (giftView.giftCallBack != null) {
            if (giftView.burstData.giftModel != null) { //连发礼物
                // The repeat count is zeroed only when a callback is set, the burst has a gift
                // model, and at least one repeat was counted.
                if (giftView.burstData.repeatNum >= 1) {
                    giftView.burstData.repeatNum = 0;
                }
            }
        }
    }
}
