package com.bralefen.main.exploretag.latest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose drag scrolling can be switched off. While it is off, the view neither
 * intercepts touches meant for its children nor claims a new gesture at ACTION_DOWN.
 */
public class LocakableScrollView extends ScrollView {
    private boolean scrollingEnabled = true;

	public LocakableScrollView(Context context) {
		super(context);
	}
	
    public LocakableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocakableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
    
    public boolean getScrollingEnabled(){
        return scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is gated. Returning false there drops the rest of that gesture, so
        // later actions reach super only for gestures that began while scrolling was enabled.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // if we can scroll pass the event to the superclass
            if (scrollingEnabled) {
                return super.onTouchEvent(ev);
            }
            // only continue to handle the touch event if scrolling enabled
            return scrollingEnabled; // scrollingEnabled is always false at this
                                      // point
        default:
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!scrollingEnabled) {
            // Returning false leaves every touch with the children.
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
