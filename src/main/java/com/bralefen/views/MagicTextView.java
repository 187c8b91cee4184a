package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A TextView that can draw an outline around its text (setStroke) and fill it with a top-to-bottom
 * gradient of several colors (setColor).
 */
public class MagicTextView extends TextView {

    private float strokeWidth = 0;
    private int strokeColor = Color.TRANSPARENT;
    private int[] gradientColors;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * width in pixels; 0 draws no outline.
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    /**
     * Colors as "#RRGGBB" strings, from top to bottom. Fewer than two clear the gradient.
     */
    public void setColor(List<String> colors) {
        if (colors == null || colors.size() < 2) {
            gradientColors = null;
        } else {
            gradientColors = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                gradientColors[i] = Color.parseColor(colors.get(i));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        if (strokeWidth > 0 && getLayout() != null) {
            // The outline is the text layout drawn once in stroke style, under the fill.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getTotalPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setShader(gradientColors == null ? null
                : new LinearGradient(0, getPaddingTop(), 0, getHeight() - getPaddingBottom(), gradientColors, null, Shader.TileMode.CLAMP));
        super.onDraw(canvas);
    }
}
