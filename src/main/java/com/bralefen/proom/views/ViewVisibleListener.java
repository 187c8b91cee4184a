package com.bralefen.proom.views;

/**
 * Told when a view comes on screen (shown in a visible window) or leaves it.
 */
public interface ViewVisibleListener {
    void onVisibleChanged(boolean visible);
}
