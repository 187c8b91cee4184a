package com.bralefen.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The little number over the gift panel's experience indicator that tells how much experience a
 * send brings.
 */
public class ExpNumberPopupView extends TextView {

    public ExpNumberPopupView(Context context) {
        super(context);
    }

    public ExpNumberPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Back to empty, with no animation left running.
     */
    public void reset() {
        clearAnimation();
        setText("");
    }

    public void release() {
        reset();
    }
}
