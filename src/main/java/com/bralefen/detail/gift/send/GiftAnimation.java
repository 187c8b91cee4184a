/*
 * Builds and starts property animations for gift views from the precomputed values in GiftAnimData
 * and GiftMultiData. Each play method assembles ObjectAnimators from PropertyValuesHolders and
 * chains them in an AnimatorSet when there are several steps. It attaches the optional listener
 * before starting and stores the set in the data object, so that object's cancelAnimations can
 * stop it. Translations are relative to the view's laid-out position, which is therefore the start
 * point.
 */
package com.bralefen.detail.gift.send;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class GiftAnimation {

    /**
     * 展示多人礼物
     */
    public void playMultiGift(GiftMultiData multiData, Animator.AnimatorListener listener) {

        // Grows from nothing to scaleX and scaleY while fading in over moveDuration, then fades
        // out while growing to endScaleX and endScaleY over fadeDuration. With the defaults that
        // is 700 + 1100 = 1800 ms.
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, multiData.scaleX);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, multiData.scaleY);
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(multiData.view, holderScaleX, holderScaleY, holderAlpha);
        scaleAnimator.setDuration(multiData.config.moveDuration);

        PropertyValuesHolder holderAlpha2 = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder holderScaleX2 = PropertyValuesHolder.ofFloat("scaleX", multiData.scaleX, multiData.endScaleX);
        PropertyValuesHolder holderScaleY2 = PropertyValuesHolder.ofFloat("scaleY", multiData.scaleY, multiData.endScaleY);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(multiData.view, holderAlpha2, holderScaleX2, holderScaleY2);
        fadeAnimator.setDuration(multiData.config.fadeDuration);

        multiData.animatorSet = new AnimatorSet();
        if (listener != null) {
            multiData.animatorSet.addListener(listener);
        }
        multiData.animatorSet.playSequentially(scaleAnimator, fadeAnimator);
        multiData.animatorSet.start();
    }

    /**
     * 展示普通礼物
     */
    public void playGiftEnter(GiftAnimData animData, Animator.AnimatorListener listener) {

        // Fades in while sliding by the end-minus-start offset over translateDuration; for
        // example, startX 10 and endX 70 move the view 60 px right.
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        int translationX = animData.endX - animData.startX;
        int translationY = animData.endY - animData.startY;
        PropertyValuesHolder holderTranslationX = PropertyValuesHolder.ofFloat("translationX", 0, translationX);
        PropertyValuesHolder holderTranslationY = PropertyValuesHolder.ofFloat("translationY", 0, translationY);
        ObjectAnimator enterAnimator = ObjectAnimator.ofPropertyValuesHolder(animData.giftView, holderAlpha, holderTranslationX, holderTranslationY);
        enterAnimator.setDuration(animData.config.translateDuration);

        animData.inAnimator = new AnimatorSet();
        if (listener != null) {
            animData.inAnimator.addListener(listener);
        }
        animData.inAnimator.playSequentially(enterAnimator);
        animData.inAnimator.start();
    }

    /**
     * combo连击，出现-停驻-缩放并移动到结束位置三步动画
     */
    public void playGiftCombo(GiftAnimData animData, Animator.AnimatorListener listener) {

        // The three steps take enterDuration, settleDuration and showDuration, so the defaults
        // give 400 + 300 + 600 = 1300 ms. The pop-in ends at the asset scale, and the last step
        // returns to scale 1.
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, animData.scaleX);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, animData.scaleY);
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(animData.giftView, holderScaleX, holderScaleY, holderAlpha);
        scaleAnimator.setDuration(animData.config.enterDuration);

        // An alpha animation from 1 to 1 changes nothing visible; it only fills the pause between
        // the two moving steps.
        PropertyValuesHolder holderAlpha2 = PropertyValuesHolder.ofFloat("alpha", 1, 1);
        ObjectAnimator settleAnimator = ObjectAnimator.ofPropertyValuesHolder(animData.giftView, holderAlpha2);
        settleAnimator.setDuration(animData.config.settleDuration);


        int translationX = animData.endX - animData.startX;
        int translationY = animData.endY - animData.startY;
        PropertyValuesHolder holderScaleX3 = PropertyValuesHolder.ofFloat("scaleX", animData.scaleX, 1);
        PropertyValuesHolder holderScaleY3 = PropertyValuesHolder.ofFloat("scaleY", animData.scaleY, 1);
        PropertyValuesHolder holderTranslationX = PropertyValuesHolder.ofFloat("translationX", 0, translationX);
        PropertyValuesHolder holderTranslationY = PropertyValuesHolder.ofFloat("translationY", 0, translationY);
        ObjectAnimator blowAnimator = ObjectAnimator.ofPropertyValuesHolder(animData.giftView, holderScaleX3, holderScaleY3, holderTranslationX, holderTranslationY);
        blowAnimator.setDuration(animData.config.showDuration);

        animData.inAnimator = new AnimatorSet();
        if (listener != null) {
            animData.inAnimator.addListener(listener);
        }
        animData.inAnimator.playSequentially(scaleAnimator, settleAnimator, blowAnimator);
        animData.inAnimator.start();
    }

    /**
     * 礼物飞出展示区
     */
    public void playGiftExit(GiftAnimData animData, Animator.AnimatorListener listener) {

        // With a single value the animator starts from the current translationY, so after
        // playGiftEnter the view rises one view height above its end point while fading. For
        // example, startY 100, endY 300 and height 180 give a target translationY of 20.
        int translationX = animData.endY - animData.startY - animData.height;
        PropertyValuesHolder holderTranslationY = PropertyValuesHolder.ofFloat("translationY", translationX);
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator directAnimator = ObjectAnimator.ofPropertyValuesHolder(animData.giftView, holderAlpha, holderTranslationY);
        directAnimator.setDuration(animData.config.exitDuration);

        animData.outAnimator = new AnimatorSet();
        if (listener != null) {
            animData.outAnimator.addListener(listener);
        }
        animData.outAnimator.playSequentially(directAnimator);
        animData.outAnimator.start();
    }

    /**
     * 渐隐并沿Y轴移动view
     */
    public void playFadeUp(View view, int translationY, int duration, Animator.AnimatorListener listener) {
        // The listener goes on the ObjectAnimator itself, and the animator is stored nowhere, so
        // no cancelAnimations method can stop it. translationY runs from its current value.
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder holderTranslationY = PropertyValuesHolder.ofFloat("translationY", translationY);
        ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(view,  holderAlpha, holderTranslationY);
        moveAnimator.setDuration(duration);
        if (listener != null) {
            moveAnimator.addListener(listener);
        }
        moveAnimator.start();
    }

}
