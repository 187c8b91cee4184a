package com.bralefen.main.media.player;

import android.graphics.Bitmap;

/**
 * A MediaPlayerListener that needs only start, end and progress: progress gives the position,
 * the buffered percent and the duration, in ms.
 */
public abstract class EasyPlayerListener<T> implements MediaPlayerListener {

    private int bufferPercent;

    public abstract void onMediaStart();

    public abstract void onMediaEnd();

    public abstract void onMediaProgress(int position, int bufferPercent, int duration);

    @Override
    public void onPlayerComplete(boolean failed, boolean stopped) {
        onMediaEnd();
    }

    @Override
    public void onPlayInfoRefresh(int currentPosition, int currentDuration, int playbackSpeed) {
        onMediaProgress(currentPosition, bufferPercent, currentDuration);
    }

    @Override
    public void onControlViewState(boolean needShow) {
    }

    @Override
    public boolean onPrepare() {
        return true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
        onMediaStart();
    }

    @Override
    public void onBufferingUpdate(boolean start, int buffer) {
        bufferPercent = buffer;
    }

    @Override
    public boolean onSeekComplete() {
        return true;
    }

    @Override
    public void onVideoCapture(Bitmap bitmap) {
    }
}
