/*
 * Grid click listener for this fragment, adding nothing to NearbyGridLiveListener.
 */
package com.bralefen.nearby.live

interface NearbyLiveListener : NearbyGridLiveListener {
}
