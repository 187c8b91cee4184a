/*
 * One listener type combining the activity card, feed card and grid card callbacks.
 */
package com.bralefen.main.feed.stagged;

import com.bralefen.main.feed.stagged.component.FeedGridView;

public interface StaggeredViewListener extends  StaggeredActivityFeedView.Listener, StaggeredFeedView.Listener,FeedGridView.Listener {

}
