/*
 * Gives animator update listeners a settable tag and extra to carry caller data, while subclasses
 * still implement onAnimationUpdate.
 */
package com.bralefen.detail.gift.send;

import android.animation.ValueAnimator;

public abstract class SimpleAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private Object tag;
    private Object extra;

    public SimpleAnimUpdateListener() {
        super();
    }

    public SimpleAnimUpdateListener(Object tag, Object extra) {
        super();
        this.tag = tag;
        this.extra = extra;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }
}
