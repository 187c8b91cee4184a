/*
 * A HorizontalScrollView that reports each scroll-position change to at most one listener, passing
 * both the new and the old scroll offsets.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizonScrollView extends HorizontalScrollView {

    public MyHorizonScrollView(Context context) {
        super(context);
    }

    public MyHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizonScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Only one listener is kept; setting a new one replaces the old, and null stops the callbacks.
     */
    private OnScrollChangedListener scrollListener;
    /**
     * The super call runs first, so the view's scroll state is already updated when the listener
     * is called.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling works as in a plain HorizontalScrollView.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * The listener is kept as given, and a later call replaces it.
     */
    public void setOnScrollChangeListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Receives the new offsets first and the previous ones second; for a horizontal scroll, t and
     * oldt normally stay the same.
     */
    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
