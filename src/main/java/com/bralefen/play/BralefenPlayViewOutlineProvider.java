package com.bralefen.play;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the player view's corners: an outline of the view's bounds with the given radius.
 */
public class BralefenPlayViewOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public BralefenPlayViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
