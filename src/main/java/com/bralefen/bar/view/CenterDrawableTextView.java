/*
 * Draws a TextView's text and one compound drawable as a single block centred in the view. Before
 * each draw, drawCenteredDrawable picks the first drawable present in left, top, right, bottom
 * order and pins the gravity to that side. translateForDrawable then shifts the canvas by half the
 * free space, so the pinned block lands in the middle. Only that one drawable and a single line of
 * text enter the size of the block.
 */
package com.bralefen.bar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 用于实现上下左右居中TextView
 * 可以兼容左边-右边-上边-下边
 */
public class CenterDrawableTextView extends TextView {

    public CenterDrawableTextView(Context context) {
        super(context);
    }

    public CenterDrawableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterDrawableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is shifted before super.onDraw so the text and drawables are drawn at the
        // shifted position.
        drawCenteredDrawable(this, canvas);
        super.onDraw(canvas);
    }

    private static void translateForDrawable(TextView textView,
                                             Canvas canvas,
                                             Drawable drawable,
                                             final int gravity) {
        boolean isVertical;
        float contentWidth;
        float contentHeight;

        final int dx;
        final int dy;

        // The gap between drawable and text counts as part of the block being centred.
        int drawablePadding = textView.getCompoundDrawablePadding();

        // dx or dy is the sign of the shift, pointing from the pinned side towards the centre; the
        // other axis stays 0.
        switch (gravity) {
            case Gravity.TOP:
                dx = 0;
                dy = 1;
                isVertical = true;
                break;
            case Gravity.BOTTOM:
                dx = 0;
                dy = -1;
                isVertical = true;
                break;
            case Gravity.LEFT:
                dx = 1;
                dy = 0;
                isVertical = false;
                break;
            case Gravity.RIGHT:
                dx = -1;
                dy = 0;
                isVertical = false;
                break;
            default:
                return;
        }

        if (isVertical) {
            final Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
            contentWidth = 0;
            // Block height is one line from ascent to descent plus the drawable and the gap;
            // further lines of text are not counted.
            contentHeight = fm.descent - fm.ascent + drawable.getIntrinsicHeight() + drawablePadding;

            contentHeight += textView.getPaddingTop() + textView.getPaddingBottom();
        } else {
            // Block width is the whole text measured as one line plus the drawable and the gap.
            contentWidth = textView.getPaint().measureText(textView.getText().toString()) +
                    drawable.getIntrinsicWidth() + drawablePadding;
            contentHeight = 0;

            contentWidth += textView.getPaddingLeft() + textView.getPaddingRight();
        }

        // Example: width 200, text 60, drawable 20, gap 8 and paddings 10 and 10 give a block of
        // 108, so a left drawable shifts the canvas right by (200 − 108) / 2 = 46 and a right
        // drawable shifts it left by 46.
        canvas.translate(dx * (textView.getWidth() - contentWidth) / 2, dy * (textView.getHeight()
                - contentHeight) / 2);
    }

    /**
     * 根据复合Drawable所在的位置设置对齐方式并平移画布，使文字与Drawable整体居中
     */
    public static void drawCenteredDrawable(TextView textView, android.graphics.Canvas canvas) {
        // The array is in left, top, right, bottom order, and the first non-null entry decides the
        // layout.
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        if (drawables[0] != null) {
            // Gravity is set here, during drawing, so the block sits against the drawable's side
            // before the shift moves it to the centre.
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            translateForDrawable(textView, canvas, drawables[0], Gravity.LEFT);
        } else if (drawables[1] != null) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            translateForDrawable(textView, canvas, drawables[1], Gravity.TOP);
        } else if (drawables[2] != null) {
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            translateForDrawable(textView, canvas, drawables[2], Gravity.RIGHT);
        } else if (drawables[3] != null) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            translateForDrawable(textView, canvas, drawables[3], Gravity.BOTTOM);
        }
    }
}
