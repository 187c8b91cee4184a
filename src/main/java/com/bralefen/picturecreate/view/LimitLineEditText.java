/*
 * An EditText whose height is capped at a fixed number of text lines, five by default, and which
 * is re-measured when that limit changes.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralefen.views.EditTextWithFont;

public class LimitLineEditText extends EditTextWithFont {
    public LimitLineEditText(Context context) {
        this(context, null);
    }

    public LimitLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        // The defStyleAttr argument is dropped; this constructor delegates to the two-argument
        // one.
        this(context, attrs);
    }

    private int maxLines = 5;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text size is truncated before the multiply; for example, 42.5px over 5 lines gives
        // 42*5 = 210, with padding not counted.
        int maxHeight = (int) getTextSize() * maxLines;
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The height is made EXACTLY the smaller of the offered size and the cap, with a 10px
        // floor. For example, offered 300 and cap 210 gives 210, while an offered size of 0 gives
        // 10.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(Math.min(specHeight, maxHeight), 10), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param limitLines 输入框最大行数限制
     */
    public void setLimitLines(int limitLines) {
        // Zero or negative limits are ignored and the previous limit stays in effect.
        if (limitLines <= 0) {
            return;
        }
        this.maxLines = limitLines;
        requestLayout();
    }

}
