package com.bralefen.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

/**
 * 背景音乐播放器：同一时间只放一个本地音频文件
 */
public class BralefenAudioPlayer {
    private static final String TAG = "BralefenAudioPlayer";
    private static BralefenAudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private String source;
    private boolean looping;
    private boolean paused;

    public static synchronized BralefenAudioPlayer getInstance() {
        if (instance == null) {
            instance = new BralefenAudioPlayer();
        }
        return instance;
    }

    /**
     * 停止并释放播放器；之后 getInstance 得到新的播放器
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    private BralefenAudioPlayer() {
    }

    /**
     * 换一个音频文件：正在放的先停下
     */
    public void setSource(String path) {
        if (!TextUtils.equals(source, path)) {
            stop();
            source = path;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * 暂停中则继续，否则从头播放当前的音频文件
     */
    public void start() {
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
            return;
        }
        if (TextUtils.isEmpty(source)) {
            return;
        }
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(source);
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LivingLog.e(TAG, "play " + source + " failed: " + e);
            stop();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mediaPlayer != null && paused;
    }

    private void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = false;
    }
}
