/*
 * Builds nearby-live fragment listeners; each createListener call returns a new
 * NearbyLiveFragmentListenerImpl holding the given context.
 */
package com.bralefen.main.nearby

import android.content.Context
import com.bralefen.nearby.live.NearbyLiveFragmentListener
import com.bralefen.nearby.live.NearbyLiveFragmentListenerFactory

class NearbyLiveFragmentListenerFactoryImpl() : NearbyLiveFragmentListenerFactory {
    override fun createListener(context: Context): NearbyLiveFragmentListener {
        return NearbyLiveFragmentListenerImpl(context)
    }

}
