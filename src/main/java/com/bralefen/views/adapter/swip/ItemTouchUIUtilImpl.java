/*
 * Three ways to draw a row while it is swiped or dragged, all used through the ItemTouchUIUtil
 * interface. Gingerbread hides the real view on selection and paints a translated copy on the
 * canvas. Honeycomb moves the view through its translation properties. Lollipop adds a raised
 * elevation on top of Honeycomb and restores it in clearView.
 */
package com.bralefen.views.adapter.swip;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;

class ItemTouchUIUtilImpl {

    /**
     * Canvas-based: onSelected hides the view, each frame draws it at the offset, and clearView
     * shows it again, so these calls must pair up or the row stays invisible.
     */
    static class Gingerbread implements ItemTouchUIUtil {

        private void draw(Canvas c, RecyclerView parent, View view,
                          float dX, float dY) {
            c.save();
            c.translate(dX, dY);
            parent.drawChild(c, view, 0);
            c.restore();
        }

        public void clearView(View view) {
            view.setVisibility(View.VISIBLE);
        }

        public void onSelected(View view) {
            view.setVisibility(View.INVISIBLE);
        }

        public void onDraw(Canvas c, RecyclerView parent, View view,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Swipes are drawn with the other children; drags are drawn in onDrawOver so the
            // dragged row paints above its neighbours.
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                draw(c, parent, view, dX, dY);
            }
        }

        public void onDrawOver(Canvas c, RecyclerView parent, View view,
                               float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                draw(c, parent, view, dX, dY);
            }
        }
    }

    static class Honeycomb implements ItemTouchUIUtil {

        /**
         * Resets the offsets applied in onDraw so a reused view starts untranslated.
         */
        public void clearView(View view) {
            ViewCompat.setTranslationX(view, 0f);
            ViewCompat.setTranslationY(view, 0f);
        }

        public void onSelected(View view) {

        }

        public void onDraw(Canvas c, RecyclerView parent, View view,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        public void onDrawOver(Canvas c, RecyclerView parent, View view,
                               float dX, float dY, int actionState, boolean isCurrentlyActive) {

        }
    }

    static class Lollipop extends Honeycomb {

        public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (isCurrentlyActive) {
                // The original is stored only on the first active frame, so later frames don't
                // overwrite it with the raised value. Example: siblings at 2 and 4 and this view
                // at 2 give a raised elevation of 5, while the tag keeps 2.
                Object originalElevation = view.getTag(R.id.to);
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    float newElevation = 1f + findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(R.id.to, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Highest elevation among the other children, or 0 when there are none.
         */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }


        public void clearView(View view) {
            final Object tag = view.getTag(R.id.to);
            // getElevation returns a float, which the tag holds as a boxed Float; the tag is then
            // cleared so the next gesture records a fresh original.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            view.setTag(R.id.to, null);
            super.clearView(view);
        }
    }
}
