/*
 * Contract between the video detail page and its playback parts. An implementation reports page,
 * orientation and playback state. It hands out the play callback and the input objects, and it
 * receives playback, seek, full-screen, controller and comment events. Because the interface
 * extends VideoDetailInputDisplayView.InputDisplayCallback, every implementation can also act as
 * that view's callback.
 */
package com.bralefen.video.callback;

import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.video.view.VideoDetailPlayView;
import com.bralefen.video.widget.VideoDetailInputDisplayView;

public interface VideoPlayManager extends VideoDetailInputDisplayView.InputDisplayCallback {

    BaseFocusFeed getFeed();

    void setPlayView(VideoDetailPlayView playView);

    boolean isPaused();

    boolean isFullScreen();

    boolean isFullScreenMode();

    boolean isPortraitMode();

    boolean isMuted();

    boolean isLooping();

    boolean isLoopMode();

    boolean isLandscape();

    boolean isForeground();

    boolean isReleased();

    boolean isFinishing();

    boolean isAuthor();

    boolean isMyFeed();

    boolean isPraiseDisabled();

    boolean isInteractionAllowed();

    boolean isActivityAvailable();

    boolean isPageActive();

    boolean isAutoPlayEnabled();

    boolean isCompleted();

    boolean isPlayCompleted();

    boolean isSeekingVideo();

    boolean isCommentsShowing();

    boolean isCommentsFeedShowing();

    boolean isInputShowing();

    boolean isInputPanelShown();

    boolean handleBackPressed();

    /**
     * getPlayCallback and getVideoPlayCallback both return the VideoPlayCallback type, the play
     * controls declared in this package.
     */
    VideoPlayCallback getPlayCallback();

    VideoPlayCallback getVideoPlayCallback();

    /**
     * getInputController returns the controller type, which is itself a VideoDetailInputCallback,
     * while getInputView returns only the narrower callback interface.
     */
    VideoDetailInputController getInputController();

    VideoDetailInputCallback getInputView();

    int getPlayPosition();

    int getCurrentProgress();

    int consumeSeekPosition();

    ViewGroup getCustomContainer();

    boolean canPlayNext();

    void playNext();

    void setHasNext(boolean hasNext);

    void seekTo(int targetPosition);

    void onVideoSeekProgress(int progress);

    void startTracking();

    void stopTracking();

    void onVideoSeekStart();

    void onSingleTap();

    void onVideoSingleTap();

    void enterFullScreen();

    void exitFullScreen();

    void switchToFullScreen();

    void onFullScreenEnter();

    void onFullScreenExit();

    void setRequestedOrientation2(int requestedOrientation);

    boolean isOrientationFixed();

    void setOrientationFixed(boolean isFixed);

    void exitPlay(boolean fromDelete);

    void close(boolean fromDelete);

    void setPlaying(boolean playing);

    void onPlayStateChanged();

    void onPlayStateChanged(boolean playing);

    void onPlayStart();

    void onVideoStart();

    void onVideoPrepared();

    void onPlayPause();

    void onVideoPaused();

    void onPlayResume();

    void onPlayStop();

    void onVideoStopped();

    void onPlayComplete();

    void onVideoComplete();

    void onPlayError();

    void onBufferingStart();

    void onBufferingEnd();

    void onProgressUpdate(int position, int total);

    void onVideoProgress(int position, int total);

    void onVideoSizeChanged(int width, int height);

    void onSeekComplete();

    void onRenderStart();

    void onSurfaceReady();

    void onRelease();

    void onReplay();

    void onControllerShow();

    void onControllerShown();

    void updateControllerState();

    void hideControls();

    void showCommentsFeed();

    void showInput(boolean show);

    void clearInputDisplay();

    void onCommentSuccess();

    void onLoginRequired(boolean showReply);

    void onAuthorClicked();

    /**
     * togglePraise and shareFeed take the feed as a parameter instead of using getFeed.
     */
    void togglePraise(BaseFocusFeed feed);

    void shareFeed(BaseFocusFeed feed);
}
