package com.bralefen.h5video;

/**
 * Told by H5VideoPlayerWidget of a playback's state, with the page's callback name and the video's id.
 */
public interface IH5PlayVideoListener {
    void a(String callback, String id, int state, int tagID);
}
