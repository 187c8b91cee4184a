package com.bralefen.video.callback;

/**
 * Gives callers access to a VideoPlayManager.
 */
public interface VideoPlayManagerProvider {
    VideoPlayManager getPlayManager();
}
