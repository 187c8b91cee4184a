/*
 * A TextView that applies the shared Roboto Light typeface from GlobalFunctions in each of its
 * constructors.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.GlobalFunctions;

public class LightTextView extends TextView {

    public LightTextView(Context context) {
        super(context);
        applyFont();
    }

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // In the layout editor's preview the typeface lookup is skipped and the default font is
        // kept.
        if (isInEditMode()) {
            return;
        }

        setTypeface(GlobalFunctions.getRobotoLightTypeface());
    }
}
