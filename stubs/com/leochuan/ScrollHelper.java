// Stand-in for the leochuan ViewPagerLayoutManager library (not served by any registry here): scrolls a list to a child.
package com.leochuan;

import android.view.View;

import android.support.v7.widget.RecyclerView;

public class ScrollHelper {
    /** Smoothly scrolls recyclerView so that its child targetView's item comes to the layout manager's focus position. */
    public static void a(RecyclerView recyclerView, View targetView) {
        if (targetView == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(targetView);
        if (position != RecyclerView.NO_POSITION) {
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
