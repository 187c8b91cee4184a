/*
 * Persists one preference flag saying whether the welcome video was shown; it stays false until
 * `markShown`, and nothing here clears it.
 */
package com.bralefen.welcome.video

import com.bralefen.manager.PreferenceManager

object WelcomeVideoShowManager {

    private const val KEY_REQUEST = "key_welcome_video_request"

    fun isShown(): Boolean {
        return PreferenceManager.getBoolean(KEY_REQUEST, false)
    }

    fun markShown() {
        PreferenceManager.putBoolean(KEY_REQUEST, true)
    }

}
