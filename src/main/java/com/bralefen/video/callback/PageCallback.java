package com.bralefen.video.callback;

import com.bralefen.detail.view.DetailGuideView;

/**
 * What a detail page view and its input dialog ask of the screen that hosts them:
 * paging, guides and closing.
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
}
