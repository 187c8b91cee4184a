/*
 * Plays a local or remote video through an H264VideoBaseSurface that is rebuilt on each prepare
 * from path and startTime, and forwards playback controls to that surface. It also holds a
 * settable z-order value.
 */
package com.bralefen.video_render.widget

import com.bralefen.env.AppEnvLite
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.H264VideoBaseSurface
import com.bralefen.video_render.gift.IH5PlayStateListener
import com.bribenor.SourceBaseSurface

class H264VideoWidget(
    var path: String,
    var startTime: Int = 1,
    private var zOrder: Int,
    var playStateListener: IH5PlayStateListener? = null
) : BaseWidget(true, false, true) {

    /**
     * The z-order value is kept in zOrder and read back by getZOrder2.
     */
    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return zOrder
    }

    companion object {
        const val TAG4 = "H5VideoPlayerWidget"
    }

    var surface: H264VideoBaseSurface? = null

    fun setLooping(looping: Boolean = false) {
        surface?.setLooping(looping)
    }

    fun seekTo(ms: Int = 0) {
        surface?.seekTo(ms)
    }

    fun pause() {
        surface?.pause()
    }

    /**
     * This releases the surface's player instead of only halting playback.
     */
    fun stop() {
        surface?.releasePlayer()
    }

    fun start() {
        surface?.start()
    }


    override fun prepare(): Boolean {
        super.prepare()
        // A surface from an earlier prepare is given back to the renderer first, so repeated
        // prepares do not leave two surfaces alive.
        surface?.let {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface)
            surface = null
        }

        val glSurface =
            H264VideoBaseSurface(AppEnvLite.getAppContext(), VideoRenderEngine.handler)

        val ret = glSurface.initPlayerWithUrl(path, startTime, false)
        playStateListener?.let { glSurface.setStateListener(it) }
        // The state listener is attached before this check. A negative result releases the new
        // surface and returns false, leaving surface null.
        if (ret < 0) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(glSurface)
            return false
        }
        surface = glSurface
        return true
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        // If there is no surface, the function returns early and playStateListener stays set.
        // Otherwise the surface is released and its listener detached before the renderer frees
        // it.
        surface?.apply {
            release()
            setStateListener(null)
        } ?: return

        playStateListener = null
        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface)
        surface = null
    }
}
