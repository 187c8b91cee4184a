package com.bralefen.gift.anim;

/**
 * Told when a gift animation reaches the moment to capture the screen, and when it pauses.
 * Each call does nothing unless the implementer wants it.
 */
public interface AnimCaptureCallback {

    default void onCapture() {
    }

    default void onScreenShot() {
    }

    default void pauseCapture() {
    }

    default void onBigGiftPause() {
    }
}
