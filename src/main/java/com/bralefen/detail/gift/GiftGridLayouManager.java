/*
 * GridLayoutManager whose constructors only forward to the superclass and whose child layout
 * catches any exception thrown by the standard layout pass.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class GiftGridLayouManager extends GridLayoutManager {
    public GiftGridLayouManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GiftGridLayouManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GiftGridLayouManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An exception from super.onLayoutChildren is printed rather than thrown, so that layout
        // pass can end early without the error reaching the RecyclerView.
        try{
            super.onLayoutChildren(recycler,state);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
