package com.bralefen.push.chat;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import android.support.v7.widget.RecyclerView;

/**
 * 聊天列表的条目间距
 */
public class ChatAdapterDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ChatAdapterDecoration(Context context) {
        space = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
