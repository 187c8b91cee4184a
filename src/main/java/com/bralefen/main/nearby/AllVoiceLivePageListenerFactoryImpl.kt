/*
 * Builds listeners for the all-voice-live page; each createListener call returns a new
 * AllVoiceLivePageListenerImpl bound to the given context.
 */
package com.bralefen.main.nearby

import android.content.Context
import com.bralefen.nearby.live.AllVoiceLivePageListenerFactory
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivityListener

class AllVoiceLivePageListenerFactoryImpl : AllVoiceLivePageListenerFactory {
    override fun createListener(context: Context): AllVoiceLiveActivityListener {
        return AllVoiceLivePageListenerImpl(context)
    }

}
