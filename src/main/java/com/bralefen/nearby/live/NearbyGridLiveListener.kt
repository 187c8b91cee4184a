/*
 * Callback a grid cell uses to report a click with its adapter position.
 */
package com.bralefen.nearby.live

import android.view.View

interface NearbyGridLiveListener {
    fun onGridItemClick(view: View, pos: Int)
}
