/*
 * Keeps the castle tips text in memory and mirrors it to preferences under PREF_KEY, through one
 * lazily created shared instance. CastleTipsProcessor pushes cloud values in through updateTips.
 * The castle fragment reads them back with readTips, which returns the in-memory value only when
 * the stored one is empty.
 */
package com.bralefen.fansgroup.castle

import android.text.TextUtils
import com.bralefen.manager.PreferenceManagerLite

class CastleCloudManagerManager {
    var tips: String? = null

    fun updateTips(value: String?) {
        tips = value
        val currentValue = PreferenceManagerLite.getString(PREF_KEY)
        // Writes only when the value changed, so calling updateTips("a") twice leaves the second
        // call without a write.
        if (!TextUtils.equals(tips, currentValue)) {
            PreferenceManagerLite.setString(PREF_KEY, tips)
        }
    }

    // The stored value wins over the in-memory one
    fun readTips():String? {
        val currentValue = PreferenceManagerLite.getString(PREF_KEY)
        if (!TextUtils.isEmpty(currentValue)) {
            return currentValue
        } else {
            return tips
        }
    }

    companion object {
        val TAG = "CastleCloudManagerManager"

        val PREF_KEY = "Fans_castle"

        val tipsKey = "fans_castle_tips"

        var instance: CastleCloudManagerManager? = null

        /**
         * The first call creates the instance and later calls return that same object.
         */
        fun getManager(): CastleCloudManagerManager {
            if (instance == null) {
                instance = CastleCloudManagerManager()
            }
            return instance as CastleCloudManagerManager
        }
    }
}
