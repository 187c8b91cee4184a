/*
 * A widget that exposes a bitmap surface, assigned from outside, as its source surface and keeps
 * its z order in its own field. Both base flags are passed true, so isVisible and isActive report
 * true and setTargetVisible also reaches the live and small video surfaces.
 */
package com.bralefen.video_render.widget

import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BaseSurface
import com.bribenor.BitmapBaseSurface
import com.bribenor.SourceBaseSurface

/**
 * Keeps its own z order in zOrder. prepare only registers the widget with the engine and calls
 * refresh; it never creates surface here.
 */
class AuxFilterWidget(
    private var zOrder: Int,
    var pngUrl: String,
    var opacity: Int,
    var targetScreenSurface: TargetScreenSurface,
    val cameraEffectWidget: LiveCameraEffectWidget
) :
    BaseWidget(true, true, false) {
    var surface: BitmapBaseSurface? = null
    private var layer = 0
    private val tag = "AuxFilterWidget"
    private var lastPngUrl = ""
    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return zOrder
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return surface
    }

    fun reloadIfChanged(pngUrl: String) {
        if (pngUrl == lastPngUrl) {
            return
        }
    }

    /**
     * Returns early when no surface is set; otherwise the shared GL renderer frees it and the
     * field is cleared, so repeated calls do nothing.
     */
    override fun release() {
        if (surface == null) {
            return
        }
        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface)
        surface = null
    }

    override fun prepare(): Boolean {
        super.prepare()
        refresh()
        return true
    }

    fun refresh(){

    }
}
