/*
 * Holds the data for one floating label, either an exp amount or an old and new level, together
 * with the view the animation currently moves. Subclasses supply the location and lifecycle hooks
 * that LevelAnimation calls; LevelUpgradeView binds the view in onAnimationStart and unbinds it in
 * onAnimationEnd.
 */
package com.bralefen.yuewan.gift.level;

import android.view.View;

public abstract class UpdateViewCallBack {
    private int oldVer;
    private int newVer;
    private long exp;
    /**
     * Null until bindView is called, and again after bindView(null).
     */
    private View view;

    /**
     * The exp constructor leaves both levels at 0, and the level constructor leaves exp at 0.
     */
    public UpdateViewCallBack(long exp) {
        this.exp = exp;
    }

    public UpdateViewCallBack(int oldVer, int newVer) {
        this.oldVer = oldVer;
        this.newVer = newVer;
    }

    public void bindView(View v) {
        this.view = v;
    }

    public View getView() {
        return view;
    }

    public long getExp() {
        return exp;
    }

    public int getOldVer() {
        return oldVer;
    }

    public int getNewVer() {
        return newVer;
    }

    /**
     * distance runs from 0 up to the configured pixel distance, and alpha runs between 0 and 1.
     */
    public abstract void onViewLocationOnEnter(float distance, float alpha);

    public abstract void onViewLocationOnExit(float distance, float alpha);

    public abstract void onAnimationEnd();

    public abstract void onAnimationStart();
}
