/*
 * A TextView whose constructors each apply the app's bold typeface and the text_bold style.
 */
package com.bralefen.p2pvideo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.GlobalFunctions;
import com.bralefen.R;

public class P2PTextView extends TextView {
    public P2PTextView(Context context) {
        super(context);
        applyBoldFont();
    }

    public P2PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont();

    }

    public P2PTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldFont();
    }

    /**
     * When no bold typeface is available nothing changes, so the view keeps its default or XML
     * styling.
     */
    public void applyBoldFont(){
        Typeface font=GlobalFunctions.getBoldTypeface();
        if (font !=null)
        {
            this.setTypeface(font);
            this.setTextAppearance(getContext(), R.style.text_bold);
        }
    }

}
