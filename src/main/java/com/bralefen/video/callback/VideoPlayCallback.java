/*
 * Playback controls: pause, volume, seeking, progress, and queries for whether the video is
 * playing or paused.
 */
package com.bralefen.video.callback;

public interface VideoPlayCallback {

    void pauseVideo();

    void setVolume(int volume);

    void seekAndPlay(boolean fromPaused);

    void seekTo(int progress);

    void setProgress(int progress);

    boolean isVideoPlaying();

    boolean isVideoPaused();
}
