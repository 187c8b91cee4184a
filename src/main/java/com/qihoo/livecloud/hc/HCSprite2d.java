package com.qihoo.livecloud.hc;

/**
 * Part of a plain stand-in for the live-cloud SDK's GL renderer (not rebuilt): a sprite that
 * holds the shape it draws.
 */
public class HCSprite2d {
    private final HCDrawable2d mDrawable;

    public HCSprite2d(HCDrawable2d drawable) {
        mDrawable = drawable;
    }
}
