// Stand-in for the SuperTextView library (not served by any registry here): a text view whose e(text) sets the text it shows, as the callers use it.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the text shown in the middle of the view. */
    public SuperTextView e(CharSequence text) {
        setText(text);
        return this;
    }
}
