/*
 * Holds whether a user is live and, optionally, that user's LiveFeed.
 */
package com.bralefen.welcome.video

import com.bralefen.bean.feed.LiveFeed

class CheckUserIsLivingResult(
    val isLiving: Boolean,
    val feed: LiveFeed?
)
