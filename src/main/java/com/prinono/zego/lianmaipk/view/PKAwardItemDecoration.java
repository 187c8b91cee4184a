/*
 * Item decoration that draws a thin light-grey divider inset 16dp from the left and running to
 * each child's right edge.
 */
package com.prinono.zego.lianmaipk.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.utils.DisplayUtils;

public class PKAwardItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;

    private final int lineStartX;

    public PKAwardItemDecoration() {
        lineStartX = DisplayUtils.dip2px(16f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#F2F2F2"));
        paint.setStyle(Paint.Style.STROKE);
        int width = DisplayUtils.dip2px(0.5f);
        // 0.5dp rounds down to 0 pixels on low-density screens, and a width of 0 would draw a
        // hairline whose thickness varies by device, so the width is clamped to at least 1.
        paint.setStrokeWidth(width < 1 ? 1 : width);
    }

    // Draws a divider under every child except the last one.
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        // Counts attached children, not adapter items, so while the list is scrolled the lowest
        // visible row also gets no line.
        final int lastIndex = childCount - 1;
        View child;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            if (i != lastIndex) {
                c.drawLine(lineStartX, child.getBottom(), child.getRight(), child.getBottom(), paint);
            }
        }
    }
}
