/*
 * Keeps two persisted flags, one for the click tip and one for the guide, each false until its
 * mark method runs; the fragment sets the click tip flag on first render, and both flags when
 * leaving page 0.
 */
package com.bralefen.welcome.video

import com.bralefen.manager.PreferenceManager

object WelcomeVideoTipManager {

    private const val KEY_GUIDE_SHOWED = "key_welcome_video_guid_showed"
    private const val KEY_CLICK_TIP_SHOWED = "key_welcome_video_click_tip_guid_showed"

    fun isClickTipShown(): Boolean {
        return PreferenceManager.getBoolean(KEY_CLICK_TIP_SHOWED, false)
    }

    fun markClickTipShown() {
        PreferenceManager.putBoolean(KEY_CLICK_TIP_SHOWED, true)
    }

    fun isGuideShown(): Boolean {
        return PreferenceManager.getBoolean(KEY_GUIDE_SHOWED, false)
    }

    fun markGuideShown() {
        PreferenceManager.putBoolean(KEY_GUIDE_SHOWED, true)
    }

}
