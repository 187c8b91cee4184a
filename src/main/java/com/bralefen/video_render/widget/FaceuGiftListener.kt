/*
 * Two no-argument callbacks, onGiftStart and onGiftEnd, for implementers to receive.
 */
package com.bralefen.video_render.widget

interface FaceuGiftListener{
    fun onGiftStart()
    fun onGiftEnd()
}
