/*
 * A TextView that, when its layout runs past maxLines lines, cuts the text at the end of the last
 * allowed line, appends "..." and draws that text, keeping any spans in the part kept.
 */
package com.bralefen.main.feed.linear.component.header;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpannableEllipsizeTextView extends AppCompatTextView {
    /**
     * Starts at 0 unless setMaxLines already ran during super construction; each constructor turns
     * 0 into 3.
     */
    private int maxLines;
    private SpannableStringBuilder ellipsizedText = new SpannableStringBuilder();

    public SpannableEllipsizeTextView(Context context) {
        super(context);
        if (maxLines == 0) maxLines = 3;
    }

    public SpannableEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (maxLines == 0) maxLines = 3;
    }

    public SpannableEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (maxLines == 0) maxLines = 3;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getLayout().getLineCount() <= maxLines) {
            super.onDraw(canvas);
            return;
        }

        CharSequence text = this.getText();

        int endPos = getLayout().getLineVisibleEnd(maxLines - 1);

        if (text.length() <= endPos) {
            super.onDraw(canvas);
            return;
        }

        // Cut the text at the last visible line and append an ellipsis, keeping spans
        ellipsizedText.clear();
        // Dropping two characters leaves room for the ellipsis. ellipsizedText is reused and
        // cleared on each draw instead of being allocated again.
        ellipsizedText.append(text.subSequence(0, endPos - 2)).append("...");

        this.setText(ellipsizedText);
        super.onDraw(canvas);
    }
}
