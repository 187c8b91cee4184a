/*
 * A white, right-aligned, vertically centred text badge on a fixed background whose text size
 * comes from the levelModeSize XML attribute. Values 0 to 4 each map to a text size and a set of
 * three pixel paddings in init. Only the two-argument constructor reads that attribute; the other
 * two keep mode 0. setLevel, in either overload, hides the view.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class UserLevelView extends TextView {

    private int paddingLeft;
    private int paddingBottom;
    private int paddingTop;
    private int paddingRight;

    /**
     * Pixel paddings picked per size mode in init.
     */
    private int PADDING_ONE;
    private int PADDING_TWO;
    private int PADDING_THREE;

    /**
     * Must be set before init runs, because init reads it once and nothing reapplies sizes later.
     */
    private int mode_size = 0;

    public UserLevelView(Context context) {
        super(context);
        init(context);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the attribute read and init are skipped, leaving a plain TextView.
        if (isInEditMode()) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tB);
        // It defaults to 0 when unset.
        mode_size = typedArray.getInt(R.styleable.tB_levelModeSize, 0);
        init(context);
        // Recycled after init, which does not use the TypedArray, so the order is harmless.
        typedArray.recycle();
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor never reads attrs, so levelModeSize is ignored here and mode 0 applies.
        if (isInEditMode()) {
            return;
        }
        init(context);

    }

    private void init(Context context) {
        setTextColor(Color.WHITE);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        setBackgroundResource(R.drawable.xw);
        // Values outside 0 to 4 keep the TextView's own text size, and the three paddings stay 0.
        if (mode_size == 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.66f);
        } else if (mode_size == 1) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
        } else if (mode_size == 2) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.33f);
        } else if (mode_size == 3) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.72f);
        } else if (mode_size == 4) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.33f);
        }

        if (mode_size == 0) {
            PADDING_ONE = DisplayUtils.dp2px(13.0048f);
            PADDING_TWO = DisplayUtils.dp2px(9.18464f);
            PADDING_THREE = DisplayUtils.dp2px(5.12064f);
        } else if (mode_size == 1) {
            PADDING_ONE = DisplayUtils.dp2px(16.21120f);
            PADDING_TWO = DisplayUtils.dp2px(11.44916f);
            PADDING_THREE = DisplayUtils.dp2px(6.38316f);
        } else if (mode_size == 2) {
            PADDING_ONE = DisplayUtils.dp2px(11.3472f);
            PADDING_TWO = DisplayUtils.dp2px(8.01396f);
            PADDING_THREE = DisplayUtils.dp2px(5.17716f);
        } else if (mode_size == 3) {
            PADDING_ONE = DisplayUtils.dp2px(12.97024f);
            PADDING_TWO = DisplayUtils.dp2px(9.160232f);
            PADDING_THREE = DisplayUtils.dp2px(5.107032f);
        } else if (mode_size == 4) {
            PADDING_ONE = DisplayUtils.dp2px(8.9152f);
            PADDING_TWO = DisplayUtils.dp2px(6.29636f);
            PADDING_THREE = DisplayUtils.dp2px(3.51036f);
        }
    }

    public void setLevel(int level) {
        // Same as setLevel(level, false).
        setLevel(level, false);
    }

    /**
     * Always hides the view. Neither level nor isTalker is read.
     */
    public void setLevel(final int level, boolean isTalker) {
        this.setVisibility(View.GONE);

    }
}
