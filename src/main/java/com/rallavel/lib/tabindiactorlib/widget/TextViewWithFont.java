/*
 * Keeps a process-wide typeface cache loaded from the app's assets, with constructors that store
 * the context used to load it.
 */
package com.rallavel.lib.tabindiactorlib.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView that can lazily load the fonts/ltxh.ttf asset typeface; the typeface is not applied. */
public class TextViewWithFont extends TextView {

    private Context context;

    /**
     * Static, so the asset is read once and shared by every instance.
     */
    private static Typeface typeface;

    public TextViewWithFont(Context context) {
        super(context);
        this.context = context;
        initFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFont();
    }

    private void initFont() {
        if (this.isInEditMode()) return;
    }

    /**
     * Creates the typeface on the first call, with the context of whichever instance gets there
     * first, and returns the cached one afterwards.
     */
    private Typeface loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ltxh.ttf");
        }
        return typeface;
    }
}
