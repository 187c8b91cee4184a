package com.bralefen.main.media.gallery;

/**
 * Taps on a gallery cell's select mark.
 */
public interface GalleryImageItemListener {
    void onItemSelect(int position, LocalMediaData item);
}
