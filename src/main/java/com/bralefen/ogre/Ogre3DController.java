/*
 * Owns one Ogre3DGift and one Ogre3DBuff, gives both the same render view, and forwards each play,
 * stop, reset and release call to the matching helper. Both helpers are created in the constructor
 * and never replaced, so the null checks always pass. After release, the helpers stay in place
 * without a render view until setRenderView is called again.
 */
package com.bralefen.ogre;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.video_render.IVideoRenderViewInterface;

public class Ogre3DController {

    private final String tag = "Ogre3DController";

    private Ogre3DGift gift;
    private Ogre3DBuff buff;


    public Ogre3DController() {
        gift = new Ogre3DGift();
        buff = new Ogre3DBuff();
    }

    /**
     * Both helpers keep a reference to this one view, so it must be set before playing for either
     * effect to show.
     */
    public void setRenderView(IVideoRenderViewInterface renderView) {
        gift.setRenderView(renderView);
        buff.setRenderView(renderView);
    }


    public void playGift(RenderGiftInfo giftInfo, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback, boolean extraSEI) {
        if (gift != null) {
            gift.play(giftInfo, animCallback, captureCallback, extraSEI);
        }
    }


    public void stopGift() {
        if (gift != null) {
            gift.stopGift();
        }
    }

    public void playGiftBuff(GiftEffectModel model) {
        if (buff != null) {
            buff.playGiftBuff(model);
        }
    }

    public void stopGiftBuff() {
        if (buff != null) {
            buff.stopGiftBuff();
        }
    }


    /**
     * Stops the gift before the buff; neither stop reports anything to the gift's
     * EffectAnimCallback.
     */
    public void stopAll() {
        stopGift();
        stopGiftBuff();
    }

    public void resetGift() {
        if (gift != null) {
            gift.resetGift();
        }
    }

    public void release() {
        if (gift != null) {
            gift.release();
        }
        if (buff != null) {
            buff.release();
        }
    }

}
