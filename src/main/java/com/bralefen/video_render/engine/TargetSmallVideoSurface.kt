/*
 * Places widgets on the local base surface: processZorder walks them in ascending comparator order
 * and raises each visible widget's source surface to the top of that surface in turn.
 */
package com.bralefen.video_render.engine

import com.bralefen.utils.LivingLog
import com.bribenor.BaseSurface

open class TargetSmallVideoSurface : TargetBaseSurface() {
    private val logTag = "TargetLocalSurface"

    override val baseSurface: BaseSurface?
        get()= VideoRenderEngine.baseGlRenderer.localBaseSurface

    override fun processZorder() {
        LivingLog.writeLog(logTag, "processZorder------------")
        for (w in widgets) {
            LivingLog.writeLog(
                logTag,
                "processZorder zoder=${w.priority} sub=${w.zOrder} ${w}"
            )
            if (w.isVisible)
                w.sourceSurface?.run {
                    setZOrderAtTheTopOfTarget(VideoRenderEngine.baseGlRenderer.localBaseSurface)
                }
        }
    }
}
