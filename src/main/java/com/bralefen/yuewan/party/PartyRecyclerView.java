/*
 * A RecyclerView subclass with no added behavior. Its three constructors pass straight to
 * RecyclerView, so it can be built in code or inflated from XML with attributes and a default
 * style.
 */
package com.bralefen.yuewan.party;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class PartyRecyclerView extends RecyclerView {

    public PartyRecyclerView(Context context) {
        super(context);
    }

    public PartyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PartyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
