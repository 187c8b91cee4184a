/*
 * Holds a StaggeredActivityView for activity items. bind stores the listener and loads the cover,
 * and each click passes the clicked view and the adapter position to whichever listener is
 * current. bindData clears the listener, so clicks do nothing until bind runs again.
 */
package com.bralefen.staggeredfeed

import android.view.View
import com.bralefen.feed.stagged.StaggeredActivityView

class StaggeredActivityViewHolder(staggeredActivityView: StaggeredActivityView) :
    AbstractStaggeredViewHolder(staggeredActivityView) {

    private val view = staggeredActivityView
    var listener: StaggeredActivityListener? = null

    init {
        view.setOnClickListener {
            listener?.onItemClick4(it, adapterPosition)
        }
    }

    fun bind(activityItem: ActivityItem, listener: StaggeredActivityListener) {
        this.listener = listener
        view.loadCover(activityItem.coverUrl)
    }

    override fun bindData() {
        listener = null
    }

    interface StaggeredActivityListener {
        fun onItemClick4(view: View, position: Int)
    }
}
