/*
 * Adapts android.media.MediaPlayer to the IPlayer contract. The constructor turns each MediaPlayer
 * callback into a call on the inherited listener, and most control methods pass straight through
 * to the wrapped player. setDataSource also begins asynchronous preparation, so readiness arrives
 * later through listener.onPrepare and not during that call. The preview display, subtitle, audio,
 * overlay and extra path setters, crop and rate all have empty bodies, and getFrame returns null.
 */
package com.bralefen.main.media.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bralefen.utils.LivingLog;

import java.io.IOException;

public class SystemMediaPlayer extends IPlayer<MediaPlayer> {

    public SystemMediaPlayer(MediaPlayer player) {
        super(player);
        // MediaPlayer applies this screen-on request through a SurfaceHolder given to setDisplay.
        player.setScreenOnWhilePlaying(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LivingLog.e("MediaPlayerWrapper", String.format("onPrepared"));
                if (listener != null) {
                    listener.onPrepare();
                }
            }
        });

        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }
        });
        // Errors reach the listener as onPlayerComplete(true, true), while a normal end is (false,
        // true), so the first flag tells an error from a normal end. Returning false tells
        // MediaPlayer the error was not handled, and MediaPlayer then also calls the completion
        // listener. The listener therefore gets (true, true) followed by (false, true).
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LivingLog.e("MediaPlayerWrapper", String.format("onError, what: %d, extra: %d", what, extra));
                if (listener != null) {
                    listener.onPlayerComplete(true, true);
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LivingLog.e("MediaPlayerWrapper", String.format("onCompletion"));
                if (listener != null) {
                    listener.onPlayerComplete(false, true);
                }
            }
        });
        // Playback restarts right after a seek only when the listener returns true from
        // onSeekComplete; with no listener nothing is started.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                boolean seekComplete = listener != null ? listener.onSeekComplete() : false;
                if (seekComplete) {
                    start();
                }
            }
        });
        // Only the buffering start and end info codes are forwarded, as (true, 0) and (false, 0).
        // All other codes are ignored, and false is returned in every case.
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener == null) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingUpdate(true, 0);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingUpdate(false, 0);
                }
                return false;
            }
        });
        // Percent updates always carry the flag true, so the listener receives both the info-based
        // start and end events and these progress values through the same method.
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(true, percent);
                }
            }
        });
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    /**
     * prepareAsync returns at once. Calls that need a prepared player should wait for the
     * onPrepare callback.
     */
    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    /**
     * Resuming uses the same start call, which continues from the paused position.
     */
    @Override
    public void resume() {
        player.start();
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * The position is narrowed to int milliseconds, so a value above Integer.MAX_VALUE wraps
     * around.
     */
    @Override
    public void seekTo(long pos) {
        player.seekTo((int) pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    /**
     * Does nothing here. Together with the empty setters below, it means only the data source path
     * affects this player.
     */
    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {

    }

    @Override
    public void setSubtitlePath(String path) {

    }

    @Override
    public void setAudioPath(String path) {

    }

    @Override
    public void setOverlayPath(String path) {

    }

    @Override
    public void setExtraPath(String path) {

    }

    @Override
    public void setCropRect(int x, int y, int width, int height) {

    }

    @Override
    public void setRate(int value) {

    }

    /**
     * This player offers no frame extraction, so callers get null for every time.
     */
    @Override
    public Bitmap getFrame(int time) {
        return null;
    }
}
