/*
 * Reduces animator callbacks to two outcomes. onCancelled runs on cancel, and onComplete runs on
 * end only if no cancel came first. tag and extra carry caller data to the subclass.
 */
package com.bralefen.detail.gift.send;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class SimpleAnimListener extends AnimatorListenerAdapter {
    private boolean cancelled;
    private Object tag;
    private Object extra;

    public SimpleAnimListener() {
        super();
    }

    public SimpleAnimListener(Object tag) {
        super();
        this.tag = tag;
    }

    public SimpleAnimListener(Object tag, Object extra) {
        super();
        this.tag = tag;
        this.extra = extra;
    }

    public void clearExtra(Object extra) {
        this.extra = null;
    }

    public Object getTag() {
        return tag;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        onCancelled();
        // The flag is set after onCancelled and never reset, so after one cancel this listener
        // never calls onComplete again, even if reused.
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!cancelled) {
            onComplete();
        }
    }

    /**
     * A no-op hook that subclasses may override; this class never calls it.
     */
    public void onAnimStarted(Object extra) {

    }

    public abstract void onCancelled();

    public abstract void onComplete();
}
