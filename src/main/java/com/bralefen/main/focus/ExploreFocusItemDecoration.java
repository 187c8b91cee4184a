/*
 * Draws separators and sets spacing between items in a RecyclerView feed, based on the item view's
 * class. getItemOffsets reserves a DIVIDER_HEIGHT band below most items, and onDraw paints a
 * full-width rectangle in that band. Loading, recommendation and grid items get different or no
 * offsets, and the grid case splits the horizontal gap across two columns.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.utils.DisplayUtils;

/**
 * 发现、关注feed流的ItemDecoration
 */
public class ExploreFocusItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both sizes are pixel values converted from dp once, when the class loads.
     */
    public static final int DIVIDER_HEIGHT = DisplayUtils.dip2px(1f);
    public static final int LARGE_GAP = DisplayUtils.dip2px(12f);

    /**
     * The paint colour comes from the setting background colour, so dividers match that
     * background.
     */
    Paint dividerPaint;

    public ExploreFocusItemDecoration(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.setting_bg_color));
    }


    /**
     * Draws one strip per attached child, from the bottom of its margin down DIVIDER_HEIGHT
     * pixels, across the whole parent width.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip starts where getItemOffsets' bottom offset begins, so it fills the space
            // that offset reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + DIVIDER_HEIGHT;
            final int left = 0;
            final int right = parent.getRight();
            // Loading, grid and room recommendation views get no painted strip, even though grid
            // items still get a bottom offset.
            if (child instanceof AdapterLoadingView || child instanceof FeedGridView || child instanceof RecommendProomView) {
                continue;
            }
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // These three view types get no spacing at all.
        if (view instanceof AdapterLoadingView || view instanceof RecommendFollowView || view instanceof RecommendProomView) {
            outRect.set(0, 0, 0, 0);
        } else if (view instanceof FeedGridView) {
            // Assumes the list uses a GridLayoutManager whenever a FeedGridView is present, and
            // asks for the span index with a fixed span count of 2.
            int position = parent.getChildLayoutPosition(view);
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup spanLookup = manager.getSpanSizeLookup();
            // 两列网格：左列只留右侧间距，右列只留左侧间距
            if (spanLookup.getSpanIndex(position, 2) == 0) {
                // Half of the gap goes on each side of the column split. If DIVIDER_HEIGHT were
                // 3px, integer division would give 1px per side, so the gap between columns would
                // be 2px while the gap between rows is 3px.
                outRect.set(0, 0, DIVIDER_HEIGHT / 2, DIVIDER_HEIGHT);
            } else {
                outRect.set(DIVIDER_HEIGHT / 2, 0, 0, DIVIDER_HEIGHT);
            }
        } else {
            // Any other item gets only a bottom gap, and onDraw paints that gap.
            outRect.set(0, 0, 0, DIVIDER_HEIGHT);
        }
    }


    /**
     * Adds nothing to the default, so nothing is drawn over the items.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
