/*
 * Draws thin grey dividers for a vertical RecyclerView. getItemOffsets reserves a strip of
 * dividerHeight below every item, and one above the first item, and onDraw paints into those
 * strips. A full-width line runs along the parent's top edge. Rows held by SearchHistoryHolder get
 * full-width dividers, and every other row gets one inset by horizontalPadding on both sides.
 */
package com.bralefen.search.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.search.SearchKeyResultAdapter;
import com.bralefen.utils.DisplayUtils;

public class SearchAssociatesDecoration extends RecyclerView.ItemDecoration {
    public static final int dividerHeight = DisplayUtils.dpToPx(0.3f);
    public static final int horizontalPadding = DisplayUtils.dpToPx(12f);

    Paint paint;

    public SearchAssociatesDecoration() {
        paint = new Paint();
        paint.setColor(0XFFEDEDED);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        //最上面添加一条横线
        c.drawRect(0, 0, parent.getRight(), dividerHeight, paint);

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin, which is the strip
            // getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            int left = horizontalPadding;
            int right = parent.getWidth() - horizontalPadding;

            if (holder instanceof SearchKeyResultAdapter.SearchHistoryHolder) {
                c.drawRect(0, top, parent.getRight(), bottom, paint);
            } else {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position 0 gets an extra top strip, which makes room for the line painted at the
        // parent's top in onDraw.
        if (parent.getChildAdapterPosition(view) == 0) {
            //给第一个item顶部添加横线
            outRect.set(0, dividerHeight, 0, dividerHeight);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }
}
