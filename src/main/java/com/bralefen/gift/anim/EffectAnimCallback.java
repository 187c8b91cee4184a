package com.bralefen.gift.anim;

/**
 * Told when an effect gift's animation starts, ends or fails to play.
 */
public interface EffectAnimCallback {

    void onEffectAnimStart();

    void onEffectAnimSuccess();

    void onEffectAnimFailed();
}
