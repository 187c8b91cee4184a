/*
 * Shows a sequence of pictures as a render widget backed by a PNGList2BaseSurface. prepare creates
 * the surface and initialises it with size, frame rate and surfaceListener. The surface then pulls
 * each picture URL through Listener.getNextPictureUrl and reports its state changes. State -1 is
 * forwarded as onInitFailed and state 0 as onPicturesEnded, and both then remove this widget from
 * VideoRenderEngine; other states are only logged. release frees the surface through the renderer
 * and clears it.
 */
package com.bralefen.video_render.widget

import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.PNGList2BaseSurface
import com.bribenor.SourceBaseSurface

class ImageListWidget constructor(
    val width: Int,
    val height: Int,
    val frameRate: Int,
    visible: Boolean,
    mirrorX: Boolean,
    private var zOrder: Int,
    val listener: Listener
) : BaseWidget(visible, mirrorX, true) {

    private var pngSurface: PNGList2BaseSurface? = null

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return this.zOrder
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return pngSurface
    }

    override fun release() {
        if (pngSurface == null) {
            return
        }

        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(pngSurface)
        pngSurface = null
    }

    override fun prepare(): Boolean {
        super.prepare()

        pngSurface = PNGList2BaseSurface()
        // A result of 0 or more means the surface initialised; a negative code is logged,
        // forwarded to onInitFailed and fails prepare.
        val result = pngSurface?.init(width, height, frameRate, surfaceListener)
        if (result != null && result >= 0) {
            return true
        }

        Log.e(tag, "init failed = $result")
        if (result != null) {
            listener.onInitFailed(result)
        }
        return false
    }

    /**
     * Initialised at construction like surfaceListener, so both exist before prepare runs.
     */
    private val tag: String = "PngListWidget"

    var surfaceListener: PNGList2BaseSurface.PNGList2BaseSurfaceListener = object : PNGList2BaseSurface.PNGList2BaseSurfaceListener {
        override fun onPicturesStateChanged(state: Int, code: Int) {
            LivingLog.writeLog(tag, "onPicturesStateChanged $state -- $code");
            when (state) {
                -1 -> {
                    listener.onInitFailed(code)
                }
                0 -> {
                    listener.onPicturesEnded()
                }
                else -> {
                    return
                }
            }

            // Reached only for states -1 and 0, after the Listener has been told.
            VideoRenderEngine.removeWidget(this@ImageListWidget, true)
        }

        override fun onGetNextPictureUrl(): String? {
            // The URL, or null, goes back to the surface unchanged.
            val ret = listener.getNextPictureUrl()
            LivingLog.writeLog(tag, "onGetNextPictureUrl = $ret");
            return ret
        }
    }

    interface Listener {
        fun getNextPictureUrl(): String?
        fun onPicturesEnded()
        fun onInitFailed(code: Int)
    }
}
