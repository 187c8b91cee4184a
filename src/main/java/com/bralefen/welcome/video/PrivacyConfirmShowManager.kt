/*
 * Keeps privacy-protocol dialog state in PreferenceManager. It holds a flag that reads false until
 * markConfirmRequested stores true, which no method here resets, and a dialog type string that may
 * be null.
 */
package com.bralefen.welcome.video

import com.bralefen.manager.PreferenceManager

object PrivacyConfirmShowManager {
    /** The Java callers reach the object through this field. */
    @JvmField
    val instance = this

    fun isConfirmRequested(): Boolean {
        return PreferenceManager.getBooleanValue("key_privacy_protocol_confirm_request", false)
    }

    fun markConfirmRequested() {
        PreferenceManager.setBooleanValue("key_privacy_protocol_confirm_request", true)
    }

    fun setDialogType(dialogType: String?) {
        PreferenceManager.setStringValue("key_privacy_protocol_dialog_type", dialogType)
    }

    fun getDialogType(): String? {
        return PreferenceManager.getString("key_privacy_protocol_dialog_type")
    }
}
