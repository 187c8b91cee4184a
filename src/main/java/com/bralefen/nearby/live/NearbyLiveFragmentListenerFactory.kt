/*
 * Creates a NearbyLiveFragmentListener for a given Context.
 */
package com.bralefen.nearby.live

import android.content.Context

interface NearbyLiveFragmentListenerFactory {

    fun createListener(context: Context): NearbyLiveFragmentListener

}
