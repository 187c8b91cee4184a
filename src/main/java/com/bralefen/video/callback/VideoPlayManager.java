package com.bralefen.video.callback;

import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.video.view.VideoDetailPlayView;
import com.bralefen.video.widget.VideoDetailInputDisplayView;

/**
 * Playback, cover, top bar, full screen and input control for a single BaseFocusFeed. It also
 * receives the input display callbacks of VideoDetailInputDisplayView.
 */
public interface VideoPlayManager extends VideoDetailInputDisplayView.InputDisplayCallback {

    void setVolume(int volume);

    void setFeed(BaseFocusFeed feed);

    BaseFocusFeed getFeed();

    void setMuted(boolean muted);

    void setFullScreen(boolean fullScreen);

    void setTopBarVisible(boolean visible);

    void setPlayView(VideoDetailPlayView playView);

    void setAutoPlay(boolean autoPlay);

    boolean isPlaying();

    boolean isPaused();

    boolean isFullScreen();

    boolean isMuted();

    boolean isDetached();

    /**
     * Takes the video's own pixel size; resizeVideo takes ratio values.
     */
    void setVideoSize(int width, int height);

    boolean isCoverShowing();

    void toggleFullScreen();

    boolean isLoading();

    boolean isReplayable();

    boolean isTopBarVisible();

    int getDuration();

    VideoPlayCallback getPlayCallback();

    int getPlayState();

    boolean isSeeking();

    /**
     * Gives access to the comment input's text plus its show and hide operations.
     */
    VideoDetailInputController getInputController();

    void pauseVideo();

    void startPlay();

    void stopPlay();

    void resumeVideo();

    void showCover();

    void hideCover();

    void showTopBar();

    void hideTopBar();

    void seekTo(int targetPosition);

    void playFeed(BaseFocusFeed feed);

    void onPlayStart();

    void onPlayEnd();

    boolean isInputShowing();

    void hideInputs();

    void showInput();

    void clearFeed();

    void release();

    ViewGroup getContainer();

    void resizeVideo(int ratioWidth, int ratioHeight);

    boolean isEmpty();
}
