/*
 * Callbacks a plugin receives from the staggered feed: adapter range changes, pre-layout, binding,
 * scrolling, recycling, and a final release.
 */
package com.bralefen.staggeredfeed

import android.support.v7.widget.RecyclerView

/**
 * interface for plugin
 */

interface StaggeredFeedPlugin {

    fun onItemRangeInserted(positionStart: Int, itemCount: Int)
    fun onItemRangeRemoved(positionStart: Int, itemCount: Int)
    fun onItemRangeChanged(positionStart: Int, itemCount: Int)
    fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int)
    /**
     * The payload variant drops the payload and forwards to the two-argument version by default,
     * so implementers need only override that one.
     */
    fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = onItemRangeChanged(positionStart, itemCount)
    fun onPreLayout(state: RecyclerView.State)
    fun onBindViewHolder(holder: RecyclerView.ViewHolder)
    fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int)
    fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int)
    fun onViewRecycled(holder: RecyclerView.ViewHolder)
    fun release()
}
