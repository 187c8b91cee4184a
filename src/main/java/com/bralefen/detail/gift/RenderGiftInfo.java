package com.bralefen.detail.gift;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.video_render.IGiftInfo;

/**
 * A gift handed to the render view: either a gift message (its effect is read from the gift's
 * android property) or a bare effect model (face-u, doodle). The play callbacks hand it back.
 */
public class RenderGiftInfo implements IGiftInfo {

    private static final long DEFAULT_SCREENSHOT_TIME = 3000;

    private ChatGift chatGift;
    private GiftEffectModel effectModel;

    public RenderGiftInfo(ChatGift chatGift) {
        this.chatGift = chatGift;
    }

    public RenderGiftInfo(GiftEffectModel effectModel) {
        this.effectModel = effectModel;
    }

    public ChatGift getChatGift() {
        return chatGift;
    }

    private GiftPropertyAndroid getPropertyAndroid() {
        if (chatGift == null || chatGift.mGiftBean == null || chatGift.mGiftBean.property == null) {
            return null;
        }
        return chatGift.mGiftBean.property.property_android;
    }

    /**
     * The given effect model, else the gift's effect: its webm effect for an overlay gift, its
     * plain effect otherwise; null when the gift has none.
     */
    public GiftEffectModel getEffectModel() {
        if (effectModel != null) {
            return effectModel;
        }
        GiftPropertyAndroid android = getPropertyAndroid();
        if (android == null) {
            return null;
        }
        if (android.isWebmGift() && android.effectWebm != null) {
            return android.effectWebm.toEffectModel();
        }
        return android.effect == null ? null : android.effect.toEffectModel();
    }

    public boolean isMp4Gift() {
        GiftPropertyAndroid android = getPropertyAndroid();
        return android != null && android.isH264Gift();
    }

    public boolean isOverlayGift() {
        GiftPropertyAndroid android = getPropertyAndroid();
        return android != null && android.isWebmGift();
    }

    public boolean isPngGift() {
        GiftPropertyAndroid android = getPropertyAndroid();
        return android != null && android.isPngGift();
    }

    /**
     * Milliseconds after the start at which the effect is captured: the gift's screenshottime, or
     * 3000 when it gives none.
     */
    public long getScreenShottime() {
        GiftPropertyAndroid android = getPropertyAndroid();
        if (android != null && android.screenshottime != null) {
            try {
                return Long.parseLong(android.screenshottime.trim());
            } catch (NumberFormatException e) {
                return DEFAULT_SCREENSHOT_TIME;
            }
        }
        return DEFAULT_SCREENSHOT_TIME;
    }
}
