package com.bralefen.detail.gift;

import android.os.CountDownTimer;

import com.bralefen.proom.view.GiftListPagerView;

/**
 * 派对房礼物连发定时器: the send button shows the repeat count-down for 3 seconds after a send.
 */
public class ProomGiftRepeatTimer extends CountDownTimer {

    static final int TIMER_DURATION = 3000;

    private final GiftListPagerView pagerView;

    /**
     * Ticks every 100 ms; the button shows tenths of a second, from 30 down.
     */
    public ProomGiftRepeatTimer(GiftListPagerView pagerView) {
        super(TIMER_DURATION, 100);
        this.pagerView = pagerView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        pagerView.sendView.updateSendText(String.valueOf(millisUntilFinished / 100));
    }

    @Override
    public void onFinish() {
        pagerView.sendView.finishSendCountDown();
        // The burst ends with the count-down.
        if (pagerView.burstsBean.giftModel != null) {
            pagerView.burstsBean.repeatNum = 0;
        }
    }
}
