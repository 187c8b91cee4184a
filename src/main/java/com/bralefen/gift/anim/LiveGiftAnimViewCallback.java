/*
 * Defines what a live gift animation view offers: its animating and showing state, a check on
 * whether it can play a chat gift, effect playback with callbacks and a release step.
 */
package com.bralefen.gift.anim;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.model.GiftEffectModel;

public interface LiveGiftAnimViewCallback {
    boolean isAnimating();

    boolean isShowing();

    void release();

    void playEffect(GiftEffectModel effectModel, EffectAnimCallback effectListener, AnimCaptureCallback captureListener,int position);

    boolean canPlay(ChatGift giftMsg);
}
