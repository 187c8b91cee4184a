/*
 * A panel that shows or hides its content by animating its own vertical scroll offset with a
 * decelerating Scroller. slideIn and slideOut start a scroll over the view's full height, and
 * computeScroll applies the current offset on each draw pass until the Scroller reports that it
 * has finished.
 */
package com.bralefen.imagepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MenuChooseDir extends RelativeLayout {

    private Scroller scroller;

    public MenuChooseDir(Context context) {
        super(context);
        initScroller(context);
    }

    public MenuChooseDir(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public MenuChooseDir(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    @Override
    public void computeScroll() {
        // Each draw pass asks the Scroller for the next offset. postInvalidate schedules another
        // pass, so the loop runs until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private void initScroller(Context ctx) {
        DecelerateInterpolator strongDiInterpolator = new DecelerateInterpolator();
        scroller = new Scroller(ctx, strongDiInterpolator);
    }

    public void animateScroll(int startY, int dy, int duration) {
        scroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }

    public void slideIn(final int animTime) {
        setVisibility(View.VISIBLE);
        // This is posted so that getHeight runs after the now-visible view has been laid out. For
        // example, with a height of 600 the offset scrolls from 600 to 0 over animTime ms.
        post(new Runnable() {
            @Override
            public void run() {
                int height = getHeight();
                int sliderHeight = getHeight();
                animateScroll(height, -sliderHeight, animTime);
            }
        });
    }

    public void slideOut(int animTime) {
        // Scrolls from 0 to the full height, which moves the content out of the view's bounds.
        // Visibility is left unchanged.
        int sliderHeight = getHeight();
        animateScroll(0, sliderHeight, animTime);
    }
}
