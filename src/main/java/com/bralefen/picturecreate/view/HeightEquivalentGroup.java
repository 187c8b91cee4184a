/*
 * A horizontal, centred LinearLayout that stretches every child to the tallest child's height. It
 * then sizes itself to the sum of its visible children's widths and margins plus its own padding.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

class HeightEquivalentGroup extends LinearLayout {
    public HeightEquivalentGroup(Context context) {
        super(context);
        initLayout();
    }

    public HeightEquivalentGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public HeightEquivalentGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Letting LinearLayout measure first gives every child a measured size for the two passes
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int maxHeight = 0;
        int totalWidth = 0;
        LinearLayout.LayoutParams parms;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The tallest height is taken over all children whatever their visibility, while width
            // is summed only for VISIBLE ones.
            if (child.getMeasuredHeight() > maxHeight) {
                maxHeight = child.getMeasuredHeight();
            }
            parms = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == View.VISIBLE) {
                totalWidth += parms.leftMargin + child.getMeasuredWidth() + parms.rightMargin;
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The second pass fixes each child's width and forces the shared height; for example,
            // children 40px and 60px tall both become 60px.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
        // Example: visible children 50px and 70px wide with 5px margins on each side give 140px,
        // and 8px left and right padding make the group 156px wide.
        setMeasuredDimension(totalWidth + getPaddingLeft() + getPaddingRight()
                , maxHeight + getPaddingTop() + getPaddingBottom());

    }
}
