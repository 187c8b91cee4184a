/*
 * Factory that builds an AllVoiceLiveActivityListener from a given Context.
 */
package com.bralefen.nearby.live

import android.content.Context
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivityListener

interface AllVoiceLivePageListenerFactory {
    fun createListener(context: Context): AllVoiceLiveActivityListener
}
