/*
 * Draws a vertical strip of the 26 letters plus "#" and reports which one a finger is over. onDraw
 * splits the height into equal cells and centres each letter in its cell at a fixed x near the
 * right edge. dispatchTouchEvent maps the touch's y onto the same cells and calls the listener
 * with show true whenever the cell changes while the finger is down, then once with show false on
 * release or cancel. selectedIndex holds the last reported cell so that repeat touches in one cell
 * don't report again.
 */
package com.bralefen.contacts.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.im.R;

public class TouchIndexView extends View {
    /**
     * Width in px, measured from the right edge, of the strip that accepts touches; it also fixes
     * where letters are drawn, and the touchWidth attribute can override it.
     */
    float touchWidth = 30;
    int textSize = 52;
    int normalColor = 0xff555555;
    int selectedColor = 0xff767877;

    /**
     * A state of 1 draws letters at the full cell height; any other value draws them at 80% of it.
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        // The one-argument constructor passes nulls here, so such a view keeps the field defaults.
        if (null == context || null == attributeSet) {
            return;
        }
        // Attributes
        final TypedArray styledAttrs = context.obtainStyledAttributes(attributeSet,
                R.styleable.tJ, 0, 0);
        touchWidth = styledAttrs.getDimension(R.styleable.tJ_touchWidth, touchWidth);
        normalColor = styledAttrs.getColor(R.styleable.tJ_touchNormalColor, normalColor);
        activeColor = styledAttrs.getColor(R.styleable.tJ_touchActiveColor,
                activeColor);
        styledAttrs.recycle();
    }

    int activeColor = 0xff555555;
    private final String letters[] = {"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Set to -1 after a release, so the first cell touched in the next gesture is always reported.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();

    public TouchIndexView(Context context) {
        super(context);
        initAttributes(null, null);
    }

    public TouchIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public TouchIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private int state = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        // Example: a 540 px tall view gives 27 cells of 20 px each.
        float singleHeight = (height * 1f) / letters.length;
        paint.reset();
        int saveCount = canvas.save();
        // top of the current letter cell
        float lastPoint = 0;
        for (int i = 0; i < letters.length; i++) {
            paint.setAntiAlias(true);
            if (state == 1) {
                paint.setColor(normalColor);
            } else {
                paint.setColor(normalColor);
            }

            // With touchWidth 30 in a 60 px wide view, every letter centres at x = 50.
            float centerX = width - touchWidth / 3;
            float centerY = singleHeight / 2 + lastPoint;
            int textSize = (int) (singleHeight * 0.8);
            if (state == 1) {
                textSize = (int) (1.0f * singleHeight);
            }
            paint.setTextSize(textSize);
            // Kept fractional, so with 20.5 px cells the tops run 0, 20.5, 41.
            lastPoint = lastPoint + singleHeight;
            drawLetter(canvas, letters[i], centerX, centerY);
            paint.reset();
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawLetter(Canvas canvas, String letter, float centerX, float centerY) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Puts the middle of the line box on centerY, then clamps the baseline so that the first
        // letter isn't cut off at the top and the last stays within the view's height.
        float baseline = centerY + paint.getFontSpacing() / 2 - fontMetrics.descent;
        if (baseline < -fontMetrics.ascent - fontMetrics.descent) {
            baseline = -fontMetrics.ascent - fontMetrics.descent;
        }
        if (baseline > getHeight()) {
            baseline = getHeight();
        }
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(letter, centerX, baseline, paint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Truncates toward zero: with height 540, y 100 gives 5 ("F"); y -10 gives 0, but y -30
        // gives -1, which the range checks below reject.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the right touchWidth strip returns false, so the rest of that
                // gesture isn't delivered here; a view no wider than touchWidth accepts touches
                // across its whole width.
                if (getWidth() > touchWidth && event.getX() < getWidth() - touchWidth) {
                    return false;
                }
                if (selectedIndex != index) {
                    // With no listener, or an index outside the cells, selectedIndex is left as it
                    // is and nothing is reported.
                    if (null != listener && index >= 0 && index < letters.length) {
                        listener.onLetterChanged(letters[index], true);
                        selectedIndex = index;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                invalidate();
                if (selectedIndex != index) {
                    if (null != listener && index >= 0 && index < letters.length) {
                        listener.onLetterChanged(letters[index], true);
                        selectedIndex = index;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                postInvalidate();
                if (null != listener) {
                    // On release the index is clamped into the cells, so letting go above the top
                    // reports "A" and below the bottom reports "#"; selectedIndex is reset only
                    // when a listener is set.
                    if (index < 0) {
                        index = 0;
                    }
                    if (index >= letters.length) {
                        index = letters.length - 1;
                    }
                    listener.onLetterChanged(letters[index], false);
                    selectedIndex = -1;
                }
                break;
        }
        return true;
    }

    private OnTouchLetterChangedListener listener;

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener onTouchLetterChangedListener) {
        listener = onTouchLetterChangedListener;
    }

    public interface OnTouchLetterChangedListener {
        void onLetterChanged(String letter, boolean show);
    }
}
