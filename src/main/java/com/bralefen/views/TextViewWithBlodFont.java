package com.bralefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows its text in bold.
 */
public class TextViewWithBlodFont extends TextView {

    public TextViewWithBlodFont(Context context) {
        this(context, null);
    }

    public TextViewWithBlodFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithBlodFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
