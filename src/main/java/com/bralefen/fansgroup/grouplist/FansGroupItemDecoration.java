/*
 * Draws thin horizontal lines between RecyclerView rows, from a fixed 45dp left inset to each
 * row's right edge.
 */
package com.bralefen.fansgroup.grouplist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.utils.DisplayUtils;

public class FansGroupItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int leftMargin;

    public FansGroupItemDecoration() {
        super();
        // The inset and stroke width are converted from dp once, at construction.
        leftMargin = DisplayUtils.dpToPx(45.0f);
        linePaint.setColor(Color.parseColor("#F2F7FD"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(1.0f));
    }

    // draws a divider under every child except the first and the last
    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Indexes are the attached child views, not adapter positions, so first and last mean the
        // rows now on screen. No item offsets are added, so each line lies on its row's bottom
        // edge.
        int childCount = recyclerView.getChildCount();
        for(int i = 0; i < childCount; i++) {
            if(i == 0 || i == childCount - 1) continue;
            final View child = recyclerView.getChildAt(i);
            float left = leftMargin;
            float top = child.getBottom();
            float right = child.getRight();
            float bottom = top;
            canvas.drawLine(left, top, right, bottom, linePaint);
        }
    }
}
