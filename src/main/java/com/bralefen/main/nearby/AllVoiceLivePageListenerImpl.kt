package com.bralefen.main.nearby

import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.manager.WatchesPagerManager
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivityListener
import com.bralefen.profile.me.KotlinHelper

class AllVoiceLivePageListenerImpl(val context: Context) : AllVoiceLiveActivityListener {

    companion object {
        const val TAG = "all_voice_live_tag"
    }

    override fun onFeedClick(feed: BaseFeed?, feedList: List<BaseFeed?>, index: Int) {
        // The list is stored under TAG before opening, and jumpToFocus receives the same TAG.
        WatchesPagerManager.getInstance().setFeeds(TAG, feedList)
        KotlinHelper.jumpToFocus(feed, context, TAG, TAG, -1, null)
    }
}
