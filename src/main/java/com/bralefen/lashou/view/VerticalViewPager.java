/*
 * Makes a horizontal ViewPager page vertically. The x and y of each touch event are swapped,
 * scaled to the view's size, before the base class sees the event. A page transformer cancels the
 * normal horizontal slide and replaces it with a vertical offset. Interception swaps the event
 * back afterwards, because the same event object then goes on to child views; onTouchEvent leaves
 * it swapped.
 */
package com.bralefen.lashou.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖向viewpager
 *
 */
class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    /**
     * Changes ev in place and is its own inverse. On a 1080x1920 view, a touch at (108, 1440)
     * becomes (1440/1920*1080, 108/1080*1920) = (810, 192), and a second swap gives back (108,
     * 1440).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = this.getWidth();
        float height = this.getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        //还原事件坐标
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }

    /**
     * 竖向视图切换动画
     *
     */
    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are made fully transparent.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);
                // The pager slides a page horizontally by position times width, and this
                // translation of -position times width cancels that slide. translationY then moves
                // the page instead; at position 0.5 on a 1920-pixel-high page, it sits 960 pixels
                // down.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                // This page is way off-screen.
                view.setAlpha(0);
            }


        }
    }

}
