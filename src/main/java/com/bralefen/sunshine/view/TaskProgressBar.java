/*
 * Draws an optional text label centred on top of a standard progress bar. Each constructor creates
 * the shared paint through initPaint; setText stores the string and invalidates, so the next
 * onDraw paints the label after the bar itself.
 */
package com.bralefen.sunshine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bralefen.utils.DisplayUtils;

public class TaskProgressBar extends ProgressBar {
    private Paint paint;

    private Rect textBounds = new Rect();

    private String text;

    public TaskProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public TaskProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TaskProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The bar is drawn first so the label lands on top of it.
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            // The bounds are relative to the text origin on the baseline, so their centre is
            // usually negative in y, for example top -10 and bottom 2 give centerY -4.
            paint.getTextBounds(text, 0, text.length(), textBounds);
            int x = getWidth() / 2 - textBounds.centerX();
            // Subtracting the bounds centre from the view centre puts the text's visual centre in
            // the middle; with height 40 and centerY -4 the baseline is at 24.
            int y = getHeight() / 2 - textBounds.centerY();
            canvas.drawText(text, x, y, paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        // Same colour the item views use for active sun counts.
        paint.setColor(Color.parseColor("#FDA702"));
        paint.setTextSize(DisplayUtils.dipToPx(10.0F));
        paint.setAntiAlias(true);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
