package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A TextView whose text can have an outline (setStroke) and a top-to-bottom colour gradient
 * (setColor with two or more colours).
 */
public class MagicTextView extends TextView {
    private float strokeWidth;
    private int strokeColor;
    private int[] gradientColors;
    /** Set while onDraw swaps the text colour, so the swap does not ask for another draw. */
    private boolean frozen;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    /** Colours as "#RRGGBB" strings; fewer than two leaves the plain text colour. */
    public void setColor(List<String> colors) {
        gradientColors = null;
        if (colors != null && colors.size() > 1) {
            gradientColors = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                gradientColors[i] = Color.parseColor(colors.get(i));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        if (strokeWidth > 0) {
            frozen = true;
            int textColor = getCurrentTextColor();
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
            frozen = false;
        }
        paint.setShader(gradientColors == null ? null
                : new LinearGradient(0, 0, 0, getHeight(), gradientColors, null, Shader.TileMode.CLAMP));
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!frozen) {
            super.invalidate();
        }
    }
}
