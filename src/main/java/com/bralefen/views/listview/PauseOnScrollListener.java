/*
 * Pauses the Fresco image pipeline while a list is touch-scrolled or flung, as the two flags
 * allow, and resumes it when scrolling stops. Every scroll event is then passed on to an optional
 * wrapped listener.
 */
package com.bralefen.views.listview;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 监听listview 滑动事件
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * May be null; it gets each event after the pipeline has been paused or resumed.
     */
    private final OnScrollListener externalListener;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, OnScrollListener customListener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Idle always resumes, whatever the flags, so a pause from either scrolling state
                // is undone.
                Fresco.getImagePipeline().resume();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    Fresco.getImagePipeline().pause();
                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    Fresco.getImagePipeline().pause();
                }
                break;
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}
