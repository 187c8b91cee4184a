/*
 * Callback a media item uses to ask its owner to delete it.
 */
package com.bralefen.yuewan.widget;

import com.bralefen.main.media.gallery.LocalMediaData;

public interface ImageItemListener {
    void onImageDelete(LocalMediaData data);
}
