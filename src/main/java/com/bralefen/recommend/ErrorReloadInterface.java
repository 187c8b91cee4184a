package com.bralefen.recommend;

/**
 * Told when the user taps the error view to load the list again.
 */
public interface ErrorReloadInterface {
    void onRefresh();
}
