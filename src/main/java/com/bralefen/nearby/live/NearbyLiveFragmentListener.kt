/*
 * Receives clicks on live and voice-live grid items, with the clicked feed, the list and the
 * position.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFeed

interface NearbyLiveFragmentListener {

    fun onLiveFeedClick(currentFeed: BaseFeed?, feeds: List<BaseFeed?>, position: Int)

    fun onVoiceLiveFeedClick(currentFeed: BaseFeed?, voiceLiveFeeds: List<BaseFeed?>, position: Int)

}
