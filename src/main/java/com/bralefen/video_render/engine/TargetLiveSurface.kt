/*
 * Places widgets on the live base surface: processZorder walks them in ascending comparator order
 * and raises each active widget's source surface to the top of that surface in turn.
 */
package com.bralefen.video_render.engine

import com.bralefen.utils.LivingLog
import com.bribenor.BaseSurface

class TargetLiveSurface : TargetBaseSurface() {
    private val logTag = "TargetLiveSurface"

    override val baseSurface: BaseSurface?
        get() = VideoRenderEngine.baseGlRenderer.liveBaseSurface

    override fun processZorder() {
        LivingLog.writeLog(logTag, "processZorder------------")
        for (w in widgets) {
            LivingLog.writeLog(
                logTag,
                "processZorder zoder=${w.priority} sub=${w.zOrder} ${w}"
            )
            if (w.isActive)
                w.sourceSurface?.run {
                    setZOrderAtTheTopOfTarget(VideoRenderEngine.baseGlRenderer.liveBaseSurface)
                }
        }
    }
}
