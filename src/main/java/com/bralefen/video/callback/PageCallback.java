package com.bralefen.video.callback;

import android.view.View;

import com.bralefen.detail.view.DetailGuideView;

/**
 * What a detail page view and its input dialog ask of the screen that hosts them:
 * paging, guides, loading, comments, controls and closing.
 */
public interface PageCallback {

    void enableScroll();

    void disableScroll();

    boolean isScrolling();

    void onPageStart();

    void onFinishRequested();

    void cancelGuide();

    void scheduleGuide();

    void setGuideView(DetailGuideView guideView);

    boolean hasGuide();

    DetailGuideView getGuideView();

    int getCount();

    void playNext();

    boolean hasNextVideo();

    void onVideoSwitched();

    void onLoadFailed();

    void onRequestStart();

    void onOriginCheckStart();

    boolean isPageActive();

    void onCommentsOpened();

    void onCommentsClosed();

    void onControlsHidden();

    boolean isControlsVisible();

    boolean isPopupShowing();

    View getPopupButton();
}
