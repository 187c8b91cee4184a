/*
 * Declares the face-effect operations a live view provides: playing gift or render-info effects
 * with animation and capture callbacks, starting a timed penalty, setting a pending default
 * version, and stopping or resetting.
 */
package com.bralefen.faceu;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;

public interface ILiveFaceu {

    void playRenderGift(RenderGiftInfo info, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback);

    void startPenalty(GiftEffectModel model, int timeout);

    void playGift(GiftEffectModel model, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback, int count);

    void stopRender();

    boolean isPlaying();

    void setPendingVer(String pendingVer);

    void reset();
}
