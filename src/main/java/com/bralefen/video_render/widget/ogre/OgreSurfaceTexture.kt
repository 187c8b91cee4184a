/*
 * Adds logging to a surface texture: viewport and visibility changes on a render target are logged
 * with their arguments. They are then handled unchanged by EngineSurfaceTextureBaseSurface, whose
 * result code is returned as is.
 */
package com.bralefen.video_render.widget.ogre

import com.bralefen.utils.LivingLog
import com.bribenor.BaseEngineRenderer
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.EngineSurfaceTextureBaseSurface

/**
 * The texture size and renderer go straight to the parent constructor.
 */
class OgreSurfaceTexture(texW: Int, texH: Int, renderer: BaseEngineRenderer?) :
    EngineSurfaceTextureBaseSurface(texW, texH, renderer) {
    private val logTag = "OgreSurfaceTexture"

    override fun setViewportOnTarget(renderTarget: BaseSurface?, mode: BaseRender.DisplayMode?, x: Int, y: Int, w: Int, h: Int): Int {
        LivingLog.e(logTag, "setViewportOnTarget $renderTarget, $mode, ($x, $y - $w, $h)")
        return super.setViewportOnTarget(renderTarget, mode, x, y, w, h)
    }

    override fun setVisibleOnTarget(renderTarget: BaseSurface?, visible: Boolean): Int {
        LivingLog.e(logTag, "setVisibleOnTarget $renderTarget visible=$visible")
        return super.setVisibleOnTarget(renderTarget, visible)
    }

}
