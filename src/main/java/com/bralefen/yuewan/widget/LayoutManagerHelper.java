/*
 * Smoothly scrolls a RecyclerView so that the target item's start edge ends at a chosen pixel
 * offset, ignoring the usual snap rules. Each entry point builds a scroller, sets its target
 * position and hands it to the given layout manager. The two nested scrollers differ only in the
 * time they spend per pixel.
 */
package com.bralefen.yuewan.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutManagerHelper {
    /**
     * The recyclerView supplies only the Context; the layout manager passed in does the scrolling.
     */
    public static void smoothScrollToPositionWithOffset(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, int position, int offset){
        LinearSmoothScroller linearSmoothScroller = new LinearScrollListener(recyclerView.getContext(), offset);
        linearSmoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(linearSmoothScroller);
    }

    public static void smoothScrollToPositionWithOffsetFast(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, int position, int offset){
        LinearSmoothScroller linearSmoothScroller = new FastLinearScrollListener(recyclerView.getContext(), offset);
        linearSmoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(linearSmoothScroller);
    }

    public static class FastLinearScrollListener extends LinearSmoothScroller{
        private int offset;

        public FastLinearScrollListener(Context context, int offset) {
            super(context);
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Once the target view is laid out, this moves it by offset minus its start: with
            // viewStart 300 and offset 50 it returns -250, moving the view 250 px toward the start
            // so it lands at 50.
            return getOffset() - viewStart;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel regardless of screen density, so a 1000 px move takes about
            // 90 ms here and 220 ms in LinearScrollListener.
            return 0.09f;
        }
    }

    public static class LinearScrollListener extends LinearSmoothScroller{
        private int offset;

        public LinearScrollListener(Context context, int offset) {
            super(context);
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return getOffset() - viewStart;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 0.22f;
        }
    }
}
