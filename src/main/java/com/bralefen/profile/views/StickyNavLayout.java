package com.bralefen.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header, a nav bar and the content (usually a ViewPager of lists), top to bottom. Scrolling the
 * content up first folds the header away until the nav bar sticks at the top; scrolling down
 * unfolds it again once the list is back at its top. The content is as tall as the layout less the
 * nav bar.
 */
public class StickyNavLayout extends LinearLayout {

    public interface onStickStateChangeListener {
        /**
         * True while the header is folded away and the nav bar sticks at the top.
         */
        void onStickStateChanged(boolean sticked);

        /**
         * How far the header is folded: 0 unfolded, 1 folded away.
         */
        void onScrollPercentChanged(float percent);
    }

    private onStickStateChangeListener listener;
    private int headerHeight;
    private boolean sticked = false;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        this.listener = listener;
    }

    public float getScrollPercent() {
        return headerHeight <= 0 ? 0 : (float) getScrollY() / headerHeight;
    }

    /**
     * The header's content changed: measure it again, keeping the fold within the new height.
     */
    public void refreshHeader() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 3) {
            return;
        }
        View content = getChildAt(2);
        int contentHeight = getMeasuredHeight() - getChildAt(1).getMeasuredHeight();
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(contentHeight, 0), MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), getChildAt(0).getMeasuredHeight()
                + getChildAt(1).getMeasuredHeight() + content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        headerHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
        if (getScrollY() > headerHeight) {
            scrollTo(0, headerHeight);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean fold = dy > 0 && getScrollY() < headerHeight;
        boolean unfold = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (fold || unfold) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, headerHeight)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean nowSticked = headerHeight > 0 && t >= headerHeight;
        if (listener == null) {
            sticked = nowSticked;
            return;
        }
        listener.onScrollPercentChanged(getScrollPercent());
        if (nowSticked != sticked) {
            sticked = nowSticked;
            listener.onStickStateChanged(sticked);
        }
    }
}
