/*
 * Callback through which a downloader asks for the next download step.
 */
package com.bralefen.detail.gift.preload;

public interface LoadNextListener {
    void loadNext();
}
