package com.bralefen.staggeredfeed

import com.bralefen.main.explore.activity.ActivityView

/**
 * Joins the three item-listener interfaces, so a single object can be passed to every holder's
 * bind.
 */
interface StaggeredAdapterListener : ActivityView.Listener,
    StaggeredActivityViewHolder.StaggeredActivityListener,
    StaggeredFeedViewHolder.StaggeredFeedListener
