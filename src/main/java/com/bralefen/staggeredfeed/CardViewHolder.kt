package com.bralefen.staggeredfeed

import android.view.View
import com.bralefen.main.explore.activity.ActivityView

class CardViewHolder(private val activityView: ActivityView) : AbstractStaggeredViewHolder(activityView as View) {
    var listener: ActivityView.Listener? = null

    init {
        activityView.setBannerListener(listener)
    }

    /**
     * Stores the listener and gives it and the card list to the view before it is set to full span.
     */
    fun bind(cards: Cards, listener: ActivityView.Listener) {
        this.listener = listener
        activityView.setBannerListener(listener)
        activityView.setBanners(cards.cardList)
        setFullSpan(activityView as View)
    }

    /**
     * Clears the listener so the holder keeps no reference until bind runs again.
     */
    override fun bindData() {
        listener = null
    }
}
