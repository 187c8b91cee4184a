package com.qihoo.videocloud;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.util.Map;

/** The live-cloud player as the app drives it, and what it reports (each report names the player). */
public interface IQHVCPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnInfoListener {
        void onInfo(int playerId, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(int playerId, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(int playerId);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int playerId, int width, int height);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int playerId);

        void onBufferingProgress(int playerId, int percent);

        void onBufferingStop(int playerId);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int playerId);
    }

    interface onProgressChangeListener {
        void onProgressChange(int playerId, int duration, int position);
    }

    void setDataSource(int type, String url, String channel);

    void setDataSource(int type, String url, String channel, Map<String, ?> options);

    void setDataSource(int type, String sn, String channel, String usign, Map<String, ?> options);

    void setDataSource(int type, String[] sns, String[] urls, int index, String channel, String usign, Map<String, ?> options);

    void setDisplay(ILiveCloudDisplay display);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void stop(int stopType);

    void release();

    void seekTo(int msec);

    boolean isPlaying();

    boolean isPaused();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnBufferingEventListener(OnBufferingEventListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnProgressChangeListener(onProgressChangeListener listener);
}
