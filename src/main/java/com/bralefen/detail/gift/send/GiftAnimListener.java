/*
 * Animator listener that carries a GiftAnimData or GiftMultiData to subclasses and drops both
 * references once the animation ends or is cancelled; subclasses implement onAnimationFinished.
 */
package com.bralefen.detail.gift.send;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class GiftAnimListener extends AnimatorListenerAdapter {

    private GiftAnimData animData;
    private GiftMultiData multiData;

    private boolean finished;

    public GiftAnimListener() {

    }

    public GiftAnimListener(GiftAnimData data) {
        animData = data;
    }

    public GiftAnimListener(GiftMultiData data) {
        multiData = data;
    }

    public void setAnimData(GiftAnimData data) {
        animData = data;
    }

    public GiftAnimData getAnimData() {
        return animData;
    }

    public void setMultiData(GiftMultiData data) {
        multiData = data;
    }

    public GiftMultiData getMultiData() {
        return multiData;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        setAnimData((GiftAnimData) null);
        setMultiData((GiftMultiData) null);
    }

    /**
     * Android's Animator calls onAnimationEnd after onAnimationCancel. So onAnimationFinished also
     * runs after a cancel, and by then both data references are already null.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        onAnimationFinished();
        setAnimData((GiftAnimData) null);
        setMultiData((GiftMultiData) null);
    }

    public abstract void onAnimationFinished();

}
