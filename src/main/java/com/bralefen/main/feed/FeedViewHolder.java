/*
 * Wraps a RecyclerView item view and records on request the wall-clock time of its last update in
 * milliseconds, which stays 0 until markUpdateTime is first called.
 */
package com.bralefen.main.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    private long lastUpdateTime;
    private final String tag;

    public FeedViewHolder(View itemView) {
        this(itemView, null);
    }

    public FeedViewHolder(View itemView, String tag) {
        super(itemView);
        this.tag = tag;
    }

    public void markUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
