package com.bralefen.yuewan.worldNotice;

/**
 * The view WorldNoticeManager plays notices on. It is told each step of the current notice's
 * slide, with the horizontal offset to place the notice at.
 */
public interface WorldNoticeView {

    void onAnimationStart(WorldNoticeBean worldNoticeBean);

    void onViewLocation(float location);

    void onEnterAnimationEnd();

    void onExitAnimationStart();

    void onWorldAnimationEnd();
}
