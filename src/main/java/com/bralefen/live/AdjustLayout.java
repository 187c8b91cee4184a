/*
 * Arranges visible children in a grid of equal-width cells, with the column count and both
 * spacings read from styled attributes in the constructor. onMeasure splits the inner width into
 * that many cells and sizes the view to hold enough rows for the visible children. onLayout then
 * places children left to right and starts a new row once the width left on the current row drops
 * to one spacing or less.
 */
package com.bralefen.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;

public class AdjustLayout extends FrameLayout {
    /**
     * Column count used when the layout does not set the first styleable attribute.
     */
    private static int defaultColumns = 4;
    private int columns;
    private int verticalSpacing;
    /**
     * Only a starting value; the constructor overwrites it with the attribute or the same 13 dp
     * default.
     */
    private int horizontalSpacing = DisplayUtils.dp2px(13.0F);

    public AdjustLayout(@NonNull Context context) {
        this(context, null);
    }

    public AdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdjustLayout);
        // Attributes are read by index 0, 1 and 2, which follow the order of entries in the
        // AdjustLayout styleable; dimensions come back in pixels and are truncated to int.
        columns = typedArray.getInt(0, defaultColumns);
        horizontalSpacing = (int) typedArray.getDimension(1, DisplayUtils.dp2px(13.0F));
        verticalSpacing = (int) typedArray.getDimension(2, DisplayUtils.dp2px(13.0F));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Example: width 1080, no padding, 4 columns, spacing 39 px gives 1080 - 3 * 39 = 963,
        // then 963 / 4 = 240, and integer division drops the remainder.
        int itemWidth = width - getPaddingLeft() - getPaddingRight();
        itemWidth -= (columns - 1) * horizontalSpacing;
        itemWidth /= columns;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, widthMode);

        int itemHeight = 0;
        int childCount = getChildCount();
        int rows = 0;
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                rows++;
            }
        }
        // Ceiling division of the visible-child count: 9 children in 4 columns gives 2 + 1 = 3
        // rows, and 0 children gives 0 rows.
        rows = rows / columns + ((rows % columns == 0) ? 0 : 1);
        // Every child is measured, hidden ones included, and the tallest measured height becomes
        // the height of every row.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            itemHeight = Math.max(child.getMeasuredHeight(), itemHeight);
        }

        // Example: 3 rows of height 100 with 39 px vertical spacing give 300 + 78 = 378, plus top
        // and bottom padding; with zero rows only the padding remains.
        int height = (rows == 0 ? 0 : itemHeight * rows + (rows - 1) * verticalSpacing)
                + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        // Tracks the width still free on the current row, starting from the full measured width
        // including padding.
        int remainingWidth = getMeasuredWidth();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int spacing = horizontalSpacing;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            child.layout(x, y, x + childWidth, y + childHeight);

            // Index 0 also pays the left padding, while every later child pays its width plus one
            // spacing; the check is on the raw index, not on the first visible child.
            if (i == 0) {
                remainingWidth -= getPaddingLeft() + childWidth;
            } else {
                remainingWidth -= childWidth + spacing;
            }
            x += childWidth + spacing;
            // With the numbers above, the remaining width goes 840, 561, 282, then 3, so the
            // fourth child fills the row and the next child starts at the left padding one child
            // height plus vertical spacing lower.
            if (remainingWidth <= spacing) {
                remainingWidth = getMeasuredWidth();
                x = getPaddingLeft();
                y = y + childHeight + verticalSpacing;
            }
        }
    }
}
