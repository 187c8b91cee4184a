/*
 * A RecyclerView subclass with no behaviour of its own; its three constructors only forward to the
 * matching RecyclerView constructors, so it can be inflated from XML or built in code.
 */
package com.bralefen.yuewan.party.page;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class UnClickRecyclerView extends RecyclerView {
    public UnClickRecyclerView(Context context) {
        super(context);
    }

    public UnClickRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UnClickRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
