/*
 * Gives every StaggeredFeedPlugin callback an empty body, so a subclass overrides only the
 * adapter, layout, scroll and release hooks it needs. Because the class is open rather than
 * abstract, it can also be created as a plugin that does nothing.
 */
package com.bralefen.staggeredfeed

import android.support.v7.widget.RecyclerView

open class AbstractStaggeredFeedPlugin : StaggeredFeedPlugin {

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {}

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {}

    override fun onPreLayout(state: RecyclerView.State) {}

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {}

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {}

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {}

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {}

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {}

    override fun release() {}

}
