package com.bralefen.video_render;

/**
 * Told when a played stream shows no first frame in time.
 */
public interface IWarningListener {
    void onPlayerFirstFrameTimeout(String sn);
}
