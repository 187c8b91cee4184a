/*
 * A LinearLayout whose touch delivery can be switched off at runtime, so that while it is disabled
 * neither the group nor any child receives touch events.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DynamicallyDispatchTouchEventGroup extends LinearLayout {
    public DynamicallyDispatchTouchEventGroup(Context context) {
        super(context);
    }

    public DynamicallyDispatchTouchEventGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicallyDispatchTouchEventGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when dispatch is disabled super is never called and false is
        // returned, which reports the event as unhandled to the parent.
        return dispatchEnabled && super.dispatchTouchEvent(ev);
    }

    private boolean dispatchEnabled = true;
    public void setDispatch(boolean enable) {
        dispatchEnabled = enable;
    }
}
