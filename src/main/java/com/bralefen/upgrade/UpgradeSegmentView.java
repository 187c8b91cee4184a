/*
 * One line of upgrade notes: a text view with a divider below it, inflated from a layout in the
 * constructors. UpgradeDialogNew creates one per content line and uses bindText to hide the
 * divider on the final one.
 */
package com.bralefen.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;

public class UpgradeSegmentView extends LinearLayout {

    private TextView textView;
    private View divider;

    public UpgradeSegmentView(Context context) {
        this(context, null);
    }

    public UpgradeSegmentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradeSegmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the segment layout into this view, then keeps its text and divider children for
        // bindText.
        inflate(context, R.layout.lL, this);
        textView = findViewById(R.id.Rv);
        divider = findViewById(R.id.XF);
    }

    public void bindText(String text, boolean isLastItem) {
        if (textView != null) {
            textView.setText(text);
        }
        if (divider != null) {
            // GONE also removes the divider's space, so the final line has no gap or rule beneath
            // it.
            if (isLastItem) {
                divider.setVisibility(GONE);
            } else {
                divider.setVisibility(VISIBLE);
            }
        }
    }

}
