/*
 * Callback for a tap on a grid cell, with that cell's position.
 */
package com.bralefen.nearby.live.voicelive

import android.view.View

interface AllVoiceLiveGridViewListener {

    fun onItemClick(v: View, position: Int)
}
