/*
 * Events reported while a gift is shown: prepared, attached, shown, or failed.
 */
package com.bralefen.video_render.gift;

public interface GiftListener {
    void onGiftPrepared();

    void onGiftAttached();

    void onGiftShown();

    void onGiftError();
}
