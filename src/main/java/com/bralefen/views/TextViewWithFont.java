package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab library's text view with the app's font, under the app's view package.
 */
public class TextViewWithFont extends com.rallavel.lib.tabindiactorlib.widget.TextViewWithFont {

    public TextViewWithFont(Context context) {
        super(context);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
