/*
 * Shows a horizontally scrolling user list and coordinates its touch gestures with a
 * ScrollController. Each constructor runs init, which installs a horizontal
 * WrapContentLinearLayoutManager, a SpaceItemDecoration with zero spacing and a scroll to position
 * 0. During a gesture, dispatchTouchEvent and onInterceptTouchEvent ask the controller to disallow
 * intercepting from DOWN through MOVE and release that on UP or CANCEL, while dispatchTouchEvent
 * also switches the controller's scrolling off for the gesture. An optional OnTouchListener is
 * told when a gesture goes down and up.
 */
package com.bralefen.views.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.view.ScrollController;

public class HorizontalUserListRecyclerView extends RecyclerView {
    /**
     * Read once, when the class first loads, from the application's resources, so
     * BaseApplication.getContext() must already return a context by then.
     */
    public static final int audienceItemWidth;
    public static final int initialScroll = 0;
    private WrapContentLinearLayoutManager layoutManager;
    private ScrollController scrollController;

    private OnTouchListener touchListener;
    static {
        audienceItemWidth = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.audience_item_width);
    }
    public HorizontalUserListRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalUserListRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalUserListRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // isInEditMode is true in the layout editor preview, where the layout manager and
        // decoration are not installed.
        if (!isInEditMode()) {
            layoutManager = new WrapContentLinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            layoutManager.setReverseLayout(false);
            setLayoutManager(layoutManager);
            addItemDecoration(new SpaceItemDecoration(0, 0));
            layoutManager.scrollToPosition(initialScroll);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach and detach stops any scroll or fling still in progress.
        stopScroll();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    private int currentPosition = 0;
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        public void onChanged() {
            super.onChanged();
        }
    };

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Without a controller, both touch methods skip all controller calls and only the listener, if
     * set, is notified.
     */
    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Multi-touch pointer actions match none of these cases.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollController != null) {
                    // The controller stays unable to scroll until UP or CANCEL below sets it back
                    // to true.
                    this.scrollController.setCanScroll(false);
                    this.scrollController.requestDisallowInterceptTouchEvent(true);
                }
                if (touchListener != null) {
                    touchListener.onTouchDown();
                    break;
                }
                break;
            // UP and CANCEL both restore the controller, but only UP calls touchListener.onTouchUp(). A
            // cancelled gesture gets onTouchDown() without a matching onTouchUp().
            case MotionEvent.ACTION_UP:
                if (scrollController != null) {
                    this.scrollController.setCanScroll(true);
                    this.scrollController.requestDisallowInterceptTouchEvent(false);
                }
                if (touchListener != null) {
                    touchListener.onTouchUp();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollController != null) {
                    this.scrollController.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrollController != null) {
                    this.scrollController.setCanScroll(true);
                    this.scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                }
                break;
        }
        // The event always reaches RecyclerView after this bookkeeping, so this method never
        // consumes or drops it by itself.
        return super.dispatchTouchEvent(ev);
    }
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Repeats only the intercept requests of dispatchTouchEvent, without calling setCanScroll;
        // nothing happens when no controller is set.
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (scrollController != null) {
                        this.scrollController.requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (scrollController != null) {
                        this.scrollController.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (scrollController != null) {
                        this.scrollController.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (scrollController != null) {
                        this.scrollController.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    break;
            }
        }
        // Whether this list takes the gesture from its children is left to RecyclerView.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The parameter is this class's own OnTouchListener, so this overloads View's
     * setOnTouchListener rather than replacing a View.OnTouchListener; passing null stops the
     * callbacks.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * onTouchDown() is called on DOWN and onTouchUp() on UP; neither is called on CANCEL.
     */
    public interface OnTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

}
