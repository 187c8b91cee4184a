package com.bralefen.staggeredfeed

import android.content.Context

/**
 * Creates the feed listener that InjectHelper hands to the presenter, for a given context.
 */
interface StaggeredFeedListenerFactory {

    fun createListener(context: Context): StaggeredFeedPresenter.Listener

}
