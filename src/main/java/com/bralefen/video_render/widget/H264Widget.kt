/*
 * Wraps an H264Surface as a widget: prepare builds the surface and queues playback of url, and
 * release hands the surface back to the renderer.
 */
package com.bralefen.video_render.widget

import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface

class H264Widget(var url: String) : BaseWidget(false, false, false) {

    var surface: H264Surface? = null

    override fun prepare(): Boolean {
        surface = H264Surface(VideoRenderEngine.handler)
        surface?.setData(url)
        return super.prepare()
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface)
    }
}
