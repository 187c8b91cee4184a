/*
 * Routes clicks on nearby live and voice-live items. Both callbacks go to dispatchFeed and differ
 * only in the source string they pass. dispatchFeed ignores anything that is not a BaseFocusFeed
 * and opens a picture or video detail for realType 3 or 4. For any other realType it stores the
 * list in WatchesPagerManager under the source key, then calls KotlinHelper.jumpToFocus.
 */
package com.bralefen.main.nearby

import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.detail.WatchEventHelper
import com.bralefen.manager.WatchesPagerManager
import com.bralefen.nearby.live.NearbyLiveFragmentListener
import com.bralefen.picturecreate.util.PictureUtil
import com.bralefen.profile.me.KotlinHelper
import com.bralefen.statistics.Events
import com.bralefen.video.utils.VideoUtil

class NearbyLiveFragmentListenerImpl(private val context: Context) : NearbyLiveFragmentListener {

    companion object {
        const val NEARBY_SOURCE = "nearby"
        const val NEARBY_VOICE_SOURCE = "nearby_voice"
    }

    override fun onLiveFeedClick(feed: BaseFeed?, feedList: List<BaseFeed?>, index: Int) {
        dispatchFeed(feed, feedList, index, NEARBY_SOURCE)
    }

    override fun onVoiceLiveFeedClick(feed: BaseFeed?, feedList: List<BaseFeed?>, index: Int) {
        dispatchFeed(feed, feedList, index, NEARBY_VOICE_SOURCE)
    }

    private fun dispatchFeed(feed: BaseFeed?, list: List<BaseFeed?>, index: Int, source: String) {
        // A null feed or any other feed type stops here, and nothing is opened.
        val focusFeed = feed as? BaseFocusFeed ?: return
        val realType = focusFeed.realType
        when (realType) {
            3 -> PictureUtil.startPictureDetail(context, focusFeed, list)
            4 -> VideoUtil.openFocusVideo(context, focusFeed, list)
            else -> {
                // A positive distance picks EXPLORE_LOCAL_NEARBY; for example, a distance of 1200
                // gives that value. A distance of zero or less gives
                // EXPLORE_LOCAL_NEARBY_PERSONAL.
                val from: String = if (focusFeed.distance > 0) {
                    Events.VideoFrom.EXPLORE_LOCAL_NEARBY.toString()
                } else {
                    Events.VideoFrom.EXPLORE_LOCAL_NEARBY_PERSONAL.toString()
                }
                // The list is stored before the jump, under the same source key that jumpToFocus
                // receives as its fourth argument.
                WatchesPagerManager.getInstance().setFeeds(source, list)
                KotlinHelper.jumpToFocus(feed, context, from, source, -1, "local")
                // Only realType 1 is also registered with WatchEventHelper, and only after
                // jumpToFocus.
                if (realType == 1) {
                    WatchEventHelper.getInstance().setFeed(feed)
                }
            }
        }
    }
}
