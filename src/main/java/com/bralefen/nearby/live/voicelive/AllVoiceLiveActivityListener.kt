/*
 * Receives the clicked feed, all grid feeds as candidates, and the clicked position.
 */
package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.BaseFeed

interface AllVoiceLiveActivityListener {

    fun onFeedClick(feed: BaseFeed?, candidates: List<BaseFeed?>, clickedPosition: Int)
}
