/*
 * Declares one callback taking an integer state and an optional message.
 */
package com.bralefen.video_render.widget

interface LiveCameraEffectWidgetListener {
    fun onEvent(state: Int, msg: Any?)
}
