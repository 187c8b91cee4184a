/*
 * Base staggered-feed holder; subclasses implement the argument-free bindData() to fill their
 * views.
 */
package com.bralefen.staggeredfeed

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

abstract class AbstractStaggeredViewHolder(itemView: View) : FeedViewHolder(itemView) {

    abstract fun bindData()

}
