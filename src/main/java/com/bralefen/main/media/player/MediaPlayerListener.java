package com.bralefen.main.media.player;

import android.graphics.Bitmap;

/**
 * What a player tells about its playback.
 */
public interface MediaPlayerListener {

    /**
     * failed: ended by an error; stopped: playback is over.
     */
    void onPlayerComplete(boolean failed, boolean stopped);

    void onPlayInfoRefresh(int currentPosition, int currentDuration, int playbackSpeed);

    void onControlViewState(boolean needShow);

    boolean onPrepare();

    void onVideoSizeChanged(int width, int height);

    void onPause();

    void onStart();

    void onBufferingUpdate(boolean start, int buffer);

    /**
     * True to go on playing after the seek.
     */
    boolean onSeekComplete();

    void onVideoCapture(Bitmap bitmap);
}
