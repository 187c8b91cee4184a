/*
 * Bitmap widget that can place itself on the local surface, scaled so its width equals the
 * engine's live dimension.
 */
package com.bralefen.video_render.widget

import android.graphics.Bitmap
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BaseRender

class BitmapAutoFitWidget(
    bmp: Bitmap,
    premultiplied: Boolean,
    mirrorX: Boolean,
    mirrorY: Boolean,
    keepApectRatio: Boolean,
    zOrder: Int) :
BitmapWidget(bmp,premultiplied, mirrorX,mirrorY,keepApectRatio,zOrder){

    private val tag = "BitmapAutoFitWidget"
    /**
     * Registers with the engine, then on the render thread sets a FIT viewport on the local
     * surface. Example: live dimension 720, bitmap 360x100, offset 20 give scale 2.0 and size
     * 720x200 at x 0, with y equal to the other dimension minus 180. Nothing is set if no source
     * surface exists when the task runs.
     */
    fun addToSmallVideo(isLive: Boolean, offset: Int) {
        LivingLog.writeLog(tag, "add2SmallVideo")
        VideoRenderEngine.addWidget(this)
        val scale = VideoRenderEngine.getLiveDimension(isLive).toFloat() / bitmap.width
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                getSourceSurface()?.setViewportOnTarget(
                    VideoRenderEngine.baseGlRenderer.localBaseSurface,BaseRender.DisplayMode.FIT,
                    0,
                    VideoRenderEngine.getOtherLiveDimension(isLive) - (bitmap.height * scale - offset).toInt(),
                    (bitmap.width * scale).toInt(),
                    (bitmap.height * scale).toInt()
                )
            }
        }
    }
}
