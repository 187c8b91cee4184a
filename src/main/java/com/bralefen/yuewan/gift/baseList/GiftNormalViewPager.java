/*
 * Pager that ignores touches while it is empty and reports drags past either end.
 * dispatchTouchEvent records the X of each ACTION_DOWN. onTouchEvent compares that X with every
 * ACTION_MOVE: a leftward drag of more than mCriticalValue pixels on the last page calls
 * onRightSide, and a rightward one on the first page calls onLeftSide. The event still goes on to
 * the normal pager handling.
 */
package com.bralefen.yuewan.gift.baseList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralefen.detail.gift.views.GiftBaseViewPager;

public class GiftNormalViewPager extends GiftBaseViewPager {
    private int mStartX = 0;
    /**
     * Compared with raw pixel differences of getX, not density-scaled.
     */
    private int mCriticalValue = 200;
    private onSideListener mOnSideListener;

    public GiftNormalViewPager(Context context) {
        super(context);
        initView(context);
    }

    public GiftNormalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

    }

    public void setOnSideListener(onSideListener onSideListener) {
        mOnSideListener = onSideListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On item 0 with no child pages the pager neither consumes nor intercepts, so touches go
        // elsewhere.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Example: down at X 500 and a move to 280 gives 220 > 200, so on the last page
            // onRightSide fires; it fires again on every further move past the threshold.
            if (mStartX - event.getX() > mCriticalValue && getCurrentItem() == getAdapter().getCount() - 1 && mOnSideListener != null) {
                mOnSideListener.onRightSide();
            }

            if (event.getX() - mStartX > mCriticalValue && getCurrentItem() == 0 && mOnSideListener != null) {
                mOnSideListener.onLeftSide();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN
                ) {
            // Taken in dispatch because it sees ACTION_DOWN even when a child ends up handling it
            // and onTouchEvent never receives the down event.
            mStartX = (int) ev.getX();
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface onSideListener {
        public void onRightSide();

        public void onLeftSide();
    }
}
