/*
 * LinearLayoutManager whose child layout catches and prints any exception from the superclass
 * instead of letting it propagate, so a failing layout pass ends early rather than crashing.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomLinearManager extends LinearLayoutManager{
    public CustomLinearManager(Context context) {
        super(context);
    }

    public CustomLinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
     @Override
       public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
         try {
             super.onLayoutChildren(recycler, state);
         }catch (Exception e){
            e.printStackTrace();
         }
     }
 }
