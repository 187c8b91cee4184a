package com.bralefen.views.gradual;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The live room's chat list. New rows scroll it to the end unless it is paused: the viewer's touch
 * pauses it until the end is reached again, and callers pause it for a while around special rows.
 * setPausedSafeTips(true) lets the viewer's scrolling back to the end resume it.
 */
public class GradualRecycleView extends RecyclerView {

    public interface OnScrollToEndListener {
        void onScrollToEnd(boolean toEnd);
    }

    private boolean paused = false;
    private boolean autoScroll = true;
    private boolean resumeAtEnd = false;
    private boolean atEnd = true;
    private OnScrollToEndListener scrollToEndListener;

    public GradualRecycleView(Context context) {
        this(context, null);
    }

    public GradualRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradualRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setStackFromEnd(true);
        setLayoutManager(manager);
        setItemAnimator(new NoAlphaItemAnimator());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                boolean end = !canScrollVertically(1);
                if (end != atEnd) {
                    atEnd = end;
                    if (end) {
                        autoScroll = true;
                    }
                    if (end && resumeAtEnd) {
                        paused = false;
                    }
                    if (scrollToEndListener != null) {
                        scrollToEndListener.onScrollToEnd(end);
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Reading back through the list stops it from jumping to new rows.
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            autoScroll = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            autoScroll = !canScrollVertically(1);
        }
        return super.onTouchEvent(e);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            autoScroll = true;
        }
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setPausedSafeTips(boolean resumeAtEnd) {
        this.resumeAtEnd = resumeAtEnd;
    }

    public void setOnScrollToEndListener(OnScrollToEndListener listener) {
        this.scrollToEndListener = listener;
    }

    /** Only the top edge fades (GradualLayout's style 1). */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0;
    }
}
