/*
 * Receives a brightness value as an Int and optional text info.
 */
package com.bralefen.video_render.widget

interface BrightnessListener {
    fun onBrightnessChanged(brightness: Int)
    fun onBrightnessInfo(info: String?)
}
