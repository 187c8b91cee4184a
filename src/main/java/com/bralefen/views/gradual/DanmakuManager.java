package com.bralefen.views.gradual;

import android.view.View;

import com.bralefen.bean.AuchorBean;

/**
 * Shows or hides the room's danmaku (flying comment) layer. disable() keeps it hidden whatever
 * show() asks until resume(); clear() and destroy() drop the room's anchor.
 */
public class DanmakuManager {

    private View danmakuView;
    private AuchorBean anchor;
    private boolean disabled = false;
    private boolean shown = false;

    public DanmakuManager(View danmakuView) {
        this.danmakuView = danmakuView;
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    public void show() {
        shown = true;
        apply();
    }

    public void hide() {
        shown = false;
        apply();
    }

    public void disable() {
        disabled = true;
        apply();
    }

    public void resume() {
        disabled = false;
        apply();
    }

    public void clear() {
        anchor = null;
    }

    public void destroy() {
        clear();
        hide();
        danmakuView = null;
    }

    private void apply() {
        if (danmakuView != null) {
            danmakuView.setVisibility(shown && !disabled ? View.VISIBLE : View.GONE);
        }
    }
}
