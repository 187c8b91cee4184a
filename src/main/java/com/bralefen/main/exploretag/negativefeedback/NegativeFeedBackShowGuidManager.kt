/*
 * Decides whether to show the negative-feedback guide: it returns true only when the in-memory
 * flag, the login state and the stored preference (default true) all allow it.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.manager.PreferenceManager
import com.bralefen.user.UserUtils

object NegativeFeedBackShowGuidManager {

    private var shouldShow = true
    private const val shouldShowKey = "should_show_negative_feedback_guid_sp_key"

    fun setShouldShow(shouldShow: Boolean) {
        this.shouldShow = shouldShow
        PreferenceManager.putBoolean(shouldShowKey, shouldShow)
    }

    fun shouldShowGuide(): Boolean = shouldShow && UserUtils.isLoggedIn() && PreferenceManager.getBoolean(shouldShowKey, true)
}
