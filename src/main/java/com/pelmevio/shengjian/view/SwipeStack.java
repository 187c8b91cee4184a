package com.pelmevio.shengjian.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A stack of cards from an Adapter: the card of the current position lies on top, the next ones
 * under it. The top card follows a horizontal drag; let go past a third of the width it flies
 * out (left or right) and the next position comes up, else it springs back.
 */
public class SwipeStack extends FrameLayout {
    private static final int STACK_SIZE = 3;
    private static final long ANIMATION_DURATION = 250;

    private Adapter adapter;
    private int currentPosition;
    private boolean touchEnabled = true;
    private boolean swipeEnabled = true;
    private boolean stackStarted;
    private float downX;
    private boolean dragging;
    private SwipeStackListener listener;
    private SwipeProgressListener progressListener;
    private SwipeTopViewLifecycle topViewLifecycle;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillStack();
        }

        @Override
        public void onInvalidated() {
            currentPosition = 0;
            fillStack();
        }
    };

    public SwipeStack(Context context) {
        super(context);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SwipeStackListener {
        void onViewSwipedLeft(int position);

        void onViewSwipedRight(int position);

        void onStackEmpty();

        void onStackStarted();

        void onStackEnded();

        void onRewind();
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        /** progress runs from -1 (all the way left) to 1 (all the way right). */
        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position);
    }

    public interface SwipeTopViewLifecycle {
        void onTopViewChanged(View topView, int position);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        currentPosition = 0;
        stackStarted = false;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillStack();
    }

    public void setListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    public void setProgressListener(SwipeProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTopViewLifecycle(SwipeTopViewLifecycle topViewLifecycle) {
        this.topViewLifecycle = topViewLifecycle;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** Sends the top card out to the left, as a swipe left does. */
    public void pauseSwiping() {
        View top = getTopView();
        if (top != null) {
            release(top, -getWidth());
        }
    }

    /** Sends the top card out to the right, as a swipe right does. */
    public void resumeSwiping() {
        View top = getTopView();
        if (top != null) {
            release(top, getWidth());
        }
    }

    /** Brings the last swiped card back on top. */
    public void undoSwipe() {
        if (currentPosition <= 0) {
            return;
        }
        currentPosition--;
        fillStack();
        if (listener != null) {
            listener.onRewind();
        }
    }

    public View getTopView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /** Rebuilds the cards from currentPosition on; the top card is the last child. */
    private void fillStack() {
        View oldTop = getTopView();
        removeAllViews();
        int count = adapter != null ? adapter.getCount() : 0;
        int last = Math.min(count, currentPosition + STACK_SIZE) - 1;
        for (int position = last; position >= currentPosition; position--) {
            View card = adapter.getView(position, null, this);
            int depth = position - currentPosition;
            card.setScaleX(1f - depth * 0.05f);
            card.setScaleY(1f - depth * 0.05f);
            card.setTranslationY(depth * card.getResources().getDisplayMetrics().density * 12);
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        View top = getTopView();
        if (top == null) {
            if (count > 0 && listener != null) {
                listener.onStackEmpty();
            }
            return;
        }
        if (!stackStarted) {
            stackStarted = true;
            if (listener != null) {
                listener.onStackStarted();
            }
        }
        if (top != oldTop && topViewLifecycle != null) {
            topViewLifecycle.onTopViewChanged(top, currentPosition);
        }
    }

    /** Once a drag is under way the stack takes the touches from the card's buttons. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        }
        return canSwipe() && dragging;
    }

    private boolean canSwipe() {
        return isEnabled() && touchEnabled && swipeEnabled && getTopView() != null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (canSwipe() && ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && Math.abs(ev.getX() - downX) > getResources().getDisplayMetrics().density * 8) {
            dragging = true;
            if (progressListener != null) {
                progressListener.onSwipeStart(currentPosition);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopView();
        if (top == null || !canSwipe()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                top.setTranslationX(dx);
                top.setRotation(dx / getWidth() * 15);
                if (progressListener != null && getWidth() > 0) {
                    progressListener.onSwipeProgress(currentPosition, Math.max(-1f, Math.min(1f, dx / getWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release(top, ev.getX() - downX);
                return true;
        }
        return false;
    }

    private void release(final View top, float dx) {
        final int position = currentPosition;
        if (progressListener != null) {
            progressListener.onSwipeEnd(position);
        }
        if (Math.abs(dx) < getWidth() / 3f) {
            top.animate().translationX(0).rotation(0).setDuration(ANIMATION_DURATION).setListener(null);
            return;
        }
        final boolean right = dx > 0;
        top.animate().translationX(right ? getWidth() * 1.5f : -getWidth() * 1.5f).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        top.animate().setListener(null);
                        currentPosition = position + 1;
                        if (listener != null) {
                            if (right) {
                                listener.onViewSwipedRight(position);
                            } else {
                                listener.onViewSwipedLeft(position);
                            }
                        }
                        fillStack();
                        if (listener != null && adapter != null && currentPosition >= adapter.getCount()) {
                            listener.onStackEnded();
                        }
                    }
                });
    }
}
