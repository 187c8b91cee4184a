/*
 * Adapter base that lets a list of plugins react when view holders are attached or detached.
 * Attach goes through onItemAttached, which runs the parent's handling before each plugin's
 * onBindViewHolder. Detach goes through detachPlugins, which runs the parent's detach before each
 * plugin's onViewRecycled. Both casts require every holder to be a FeedViewHolder, or a
 * ClassCastException is thrown.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

abstract class PluginedAdapter<H, F>(loadingClickListener: AdapterLoadingView.Listener, context:Context) : RecyclerListViewWrapper.RefreshAdapter<H, F>(loadingClickListener, context)  {
    /**
     * Empty by default, so no plugin callbacks run until a list is assigned; plugins are called in
     * list order.
     */
    var plugins:List<StaggeredFeedPlugin> = emptyList()

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        onItemAttached(holder as FeedViewHolder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        detachPlugins(holder as FeedViewHolder)
    }

    override fun onItemAttached(holder: FeedViewHolder) {
        super.onItemAttached(holder)
        plugins.forEach {
            it.onBindViewHolder(holder)
        }
    }

    /**
     * Subclasses that override this without calling super skip both the parent's detach handling
     * and the plugin callbacks.
     */
    open fun detachPlugins(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        plugins.forEach {
            it.onViewRecycled(holder)
        }
    }
}
