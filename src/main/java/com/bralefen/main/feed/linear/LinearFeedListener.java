/*
 * Combines the click listeners of all linear feed row views, so one object can be handed to every
 * view createViewHolder builds.
 */
package com.bralefen.main.feed.linear;

import com.bralefen.main.feed.stagged.grid.ActionFeedView;

public interface LinearFeedListener extends LinearImageView.Listener, LinearLiveView.Listener,
        LinearOriginDeleteView.Listener, LinearReplayCollectionView.Listener,
        LinearReplayView.Listener, LinearVideoView.Listener, LinearVoteView.Listener, RecommendFollowView.Listener,ActionFeedView.Listener{

}
