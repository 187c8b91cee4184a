package com.bralefen.views.recyclerview;

import android.content.Context;

import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical linear layout manager for lists that take the height of their rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
