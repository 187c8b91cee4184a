package com.bralefen.main.media.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Surface;

import com.bralefen.utils.LivingLog;

import java.io.IOException;

/**
 * The one player the app's voice clips and banner videos share: a new playback stops the one
 * before it, whose listener is then told that it ended. While playing, the listener gets the
 * position and duration every half second.
 */
public class MediaPlayerClient implements MediaPlayerListener, RefreshTimer.TimerListener {

    private static final String TAG = "MediaPlayerClient";
    private static final int PROGRESS_INTERVAL = 500;

    private static final MediaPlayerClient instance = new MediaPlayerClient();

    private IPlayer<MediaPlayer> player;
    private MediaPlayerListener listener;
    private final RefreshTimer timer = new RefreshTimer();
    private Surface surface;
    private boolean prepared;
    private boolean buffering;
    private boolean startWhenPrepared;
    private boolean needCapture;

    public static MediaPlayerClient getInstance() {
        return instance;
    }

    public void play(String path, MediaPlayerListener listener, boolean autoPlay, boolean looping) {
        startPlayback(path, listener, surface, false, looping);
        startWhenPrepared = autoPlay;
    }

    public void startPlayback(String path, MediaPlayerListener listener, Surface surface, boolean needCapture, boolean looping) {
        stop();
        if (player == null) {
            player = new SystemMediaPlayer(new MediaPlayer());
            player.setListener(this);
        }
        this.listener = listener;
        this.needCapture = needCapture;
        startWhenPrepared = true;
        buffering = true;
        player.setLooping(looping);
        setSurface(surface);
        try {
            player.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            LivingLog.e(TAG, "setDataSource failed: " + e);
            onPlayerComplete(true, true);
        }
    }

    /**
     * Starts now when prepared, else as soon as it is.
     */
    public void start() {
        if (player == null || listener == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        timer.start(this, PROGRESS_INTERVAL);
        listener.onStart();
        if (needCapture) {
            Bitmap frame = player.getFrame(0);
            if (frame != null) {
                listener.onVideoCapture(frame);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            timer.pause();
            listener.onPause();
        }
    }

    public void resume() {
        if (prepared && listener != null && !player.isPlaying()) {
            player.resume();
            timer.resume();
            listener.onStart();
        }
    }

    /**
     * Ends the current playback, if any, and tells its listener.
     */
    public void stop() {
        timer.stop();
        startWhenPrepared = false;
        if (player != null && listener != null) {
            player.reset();
        }
        prepared = false;
        buffering = false;
        MediaPlayerListener last = listener;
        listener = null;
        if (last != null) {
            last.onPlayerComplete(false, true);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && listener != null && player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onRefresh() {
        if (isPlaying()) {
            listener.onPlayInfoRefresh((int) player.getCurrentPosition(), (int) player.getDuration(), 0);
        }
    }

    @Override
    public boolean onPrepare() {
        prepared = true;
        buffering = false;
        boolean goOn = listener == null || listener.onPrepare();
        if (startWhenPrepared && goOn) {
            start();
        }
        return goOn;
    }

    @Override
    public void onPlayerComplete(boolean failed, boolean stopped) {
        timer.stop();
        prepared = false;
        buffering = false;
        MediaPlayerListener last = listener;
        listener = null;
        if (player != null) {
            player.reset();
        }
        if (last != null) {
            last.onPlayerComplete(failed, stopped);
        }
    }

    @Override
    public void onPlayInfoRefresh(int currentPosition, int currentDuration, int playbackSpeed) {
        if (listener != null) {
            listener.onPlayInfoRefresh(currentPosition, currentDuration, playbackSpeed);
        }
    }

    @Override
    public void onControlViewState(boolean needShow) {
        if (listener != null) {
            listener.onControlViewState(needShow);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onPause() {
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onBufferingUpdate(boolean start, int buffer) {
        buffering = start && buffer < 100;
        if (listener != null) {
            listener.onBufferingUpdate(start, buffer);
        }
    }

    @Override
    public boolean onSeekComplete() {
        return listener != null && listener.onSeekComplete();
    }

    @Override
    public void onVideoCapture(Bitmap bitmap) {
        if (listener != null) {
            listener.onVideoCapture(bitmap);
        }
    }
}
