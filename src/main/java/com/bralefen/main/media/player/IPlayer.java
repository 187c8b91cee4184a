package com.bralefen.main.media.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * One player engine behind a common set of calls; it reports to its listener.
 */
public abstract class IPlayer<T> {

    protected final T player;
    protected MediaPlayerListener listener;

    public IPlayer(T player) {
        this.player = player;
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void setDataSource(String path) throws IOException;

    public abstract void start();

    public abstract void resume();

    public abstract void setLooping(boolean looping);

    public abstract void pause();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void seekTo(long pos);

    public abstract boolean isPlaying();

    public abstract void setVolume(float left, float right);

    public abstract void setSurface(Surface surface);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setPreviewDisplay(SurfaceHolder holder);

    public abstract void setSubtitlePath(String path);

    public abstract void setAudioPath(String path);

    public abstract void setOverlayPath(String path);

    public abstract void setExtraPath(String path);

    public abstract void setCropRect(int x, int y, int width, int height);

    public abstract void setRate(int value);

    public abstract Bitmap getFrame(int time);
}
