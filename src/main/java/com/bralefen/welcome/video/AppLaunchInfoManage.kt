/*
 * Stores launch-time settings in PreferenceManager under fixed keys: an install value, play and FM
 * tab flags, an FM args string, the bootstrap video, the cover image URL and the default tab. Each
 * setter writes one key and its paired getter reads that key back. Nothing is cached in the object
 * itself, so every read goes through PreferenceManager.
 */
package com.bralefen.welcome.video

import com.bralefen.manager.PreferenceManager

object AppLaunchInfoManage {
    /** The Java callers reach the object through this field. */
    @JvmField
    val instance = this

    private const val appInstallKey = "key_app_install"
    private const val bootstrapVideoKey = "key_bootstrap_video"
    private const val coverImageUrlKey = "key_cover_image_url"
    private const val isShowPlayTabKey = "key_ishow_play_tab"
    private const val showFmTabKey = "key_show_fm_tab"
    private const val fmAbArgsKey = "key_fm_ab_args"
    private const val defaultTabKey = "key_default_tab"
    fun setShowPlayTab(show: Boolean) {
        PreferenceManager.setBooleanValue(isShowPlayTabKey, show)
    }

    /**
     * Until setShowPlayTab is called, the play tab counts as shown, because the stored default is
     * true.
     */
    fun isShowPlayTab(): Boolean {
        return PreferenceManager.getBooleanValue(isShowPlayTabKey, true)
    }

    /**
     * Returns 0 until setAppInstall stores a value, and getShowFmTab uses the same default.
     */
    fun getAppInstall(): Int {
        return PreferenceManager.getIntValue(appInstallKey, 0)
    }

    fun setAppInstall(appInstall: Int) {
        PreferenceManager.setIntValue(appInstallKey, appInstall)
    }

    fun setShowFmTab(showFmTab: Int) {
        PreferenceManager.setIntValue(showFmTabKey, showFmTab)
    }

    fun getShowFmTab(): Int {
        return PreferenceManager.getIntValue(showFmTabKey, 0)
    }

    fun setFmAbArgs(fmAbArgs: String?) {
        PreferenceManager.setStringValue(fmAbArgsKey, fmAbArgs)
    }

    /**
     * The string getters return a non-nullable String while the setters accept null, so what comes
     * back after storing null depends on PreferenceManager.getString.
     */
    fun getFmAbArgs(): String {
        return PreferenceManager.getString(fmAbArgsKey)
    }

    fun setBootstrapVideo(bootstrapVideo: String?) {
        PreferenceManager.setStringValue(bootstrapVideoKey, bootstrapVideo)
    }

    fun getBootstrapVideo(): String {
        return PreferenceManager.getString(bootstrapVideoKey)
    }

    fun setCoverImageUrl(coverImageUrl: String?) {
        PreferenceManager.setStringValue(coverImageUrlKey, coverImageUrl)
    }

    fun getCoverImageUrl(): String {
        return PreferenceManager.getString(coverImageUrlKey)
    }

    fun setDefaultTab(defaultTab: String?) {
        PreferenceManager.setStringValue(defaultTabKey, defaultTab)
    }

    fun getDefaultTab(): String {
        return PreferenceManager.getString(defaultTabKey)
    }
}
