package com.qihoo.livecloud.hc;

import android.graphics.Bitmap;

/**
 * Plain stand-in for the live-cloud SDK's GL watermark drawer (a renderer part, not rebuilt):
 * nothing is drawn.
 */
public class HCDrawEff {

    public void drawEffect_porirait(int x, int y, int width, int height, HCSprite2d rect,
                                    HCTexture2dProgram program, Bitmap image, float[] projectionMatrix) {
    }

    public void drawEffect_landscape(int x, int y, int width, int height, HCSprite2d rect,
                                     HCTexture2dProgram program, Bitmap image, float[] projectionMatrix) {
    }
}
