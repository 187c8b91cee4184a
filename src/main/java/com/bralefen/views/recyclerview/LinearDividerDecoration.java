/*
 * Separates vertical list items with a white bar 1 dp tall and 12 dp wide from the parent's left
 * edge. getItemOffsets reserves dividerHeight below each item, and onDraw paints the bar into that
 * space just below the child's bottom margin.
 */
package com.bralefen.views.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.utils.DisplayUtils;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Both pixel sizes are computed once when the class loads.
	 */
	public static final int dividerHeight = DisplayUtils.dip2px(1f);
	public static final int dividerWidth = DisplayUtils.dip2px(12f);
	Paint paint = new Paint();
	public LinearDividerDecoration() {
		paint.setColor(0xffffffff);
	}
	// 画分割线
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getBottom() + layoutParams.bottomMargin;
			final int bottom = top + dividerHeight;
			final int left = 0;
			// Only loading rows are skipped here; RecommendFollowView gets no reserved space in
			// getItemOffsets but is not excluded from drawing.
			if (!(child instanceof AdapterLoadingView)) {
				c.drawRect(left, top, left + dividerWidth, bottom, paint);
			}
		}
	}

	// 空出分割线
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if ((view instanceof AdapterLoadingView) || (view instanceof RecommendFollowView)) {
			outRect.set(0, 0, 0, 0);
		} else {
			outRect.set(0, 0, 0, dividerHeight);
		}
	}
}
