package com.bralefen.main.media.gesture;

/**
 * Told the background alpha while an image is dragged to close.
 */
public interface OnAlphaChangeListener {
    void onAlphaChange(float alpha);
}
