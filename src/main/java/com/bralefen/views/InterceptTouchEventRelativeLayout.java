/*
 * A RelativeLayout that intercepts every touch event, so its children never receive touches and
 * each event goes to this layout's own onTouchEvent instead.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchEventRelativeLayout extends RelativeLayout{
    public InterceptTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
}
