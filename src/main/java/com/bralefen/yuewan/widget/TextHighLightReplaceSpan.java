/*
 * Draws a fixed replacement string, in its own color, in place of the text range the span covers.
 * getSize returns the replacement's width so layout reserves exactly that room, and draw paints it
 * there.
 */
package com.bralefen.yuewan.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextHighLightReplaceSpan extends ReplacementSpan {

    private String replaceContent = "";
    private int contentColor = 0;

    public TextHighLightReplaceSpan(String content, int color) {
        this.replaceContent = content;
        this.contentColor = color;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        // The covered text and fm are ignored, so line height stays that of the paint's font.
        return (int) paint.measureText(replaceContent, 0, replaceContent.length());
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The color is set on the paint passed in, so it stays on that paint after drawing.
        paint.setColor(contentColor);
        // y is the baseline, not the top.
        canvas.drawText(replaceContent, 0, replaceContent.length(), x, y, paint);
    }
}
