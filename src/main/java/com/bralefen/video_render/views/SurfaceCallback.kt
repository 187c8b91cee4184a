/*
 * Forwards the SurfaceHolder lifecycle of one RenderSurfaceView to the engine. Creation binds the
 * holder to the view's target surface, each size change forwards the new width and height, and
 * destruction unbinds the surface by passing null.
 */
package com.bralefen.video_render.views

import android.util.Log
import android.view.SurfaceHolder
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine

class SurfaceCallback(val renderSurfaceView: RenderSurfaceView) : SurfaceHolder.Callback{
    private val tag = "SurfaceCallback"
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        LivingLog.e(tag,"surfaceChanged $width-$height")
        VideoRenderEngine.setScreenSurfaceSize(renderSurfaceView.targetSurface,width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        LivingLog.e(tag,"surfaceDestroyed ")
        // A failure while unbinding is logged and swallowed, so that the destroy callback still
        // returns normally to the holder.
        try {
            VideoRenderEngine.setScreenSurface(renderSurfaceView.targetSurface, null)
        } catch (e: Exception) {
            Log.e("render", "onSurfaceTextureDestroyed", e)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        LivingLog.e(tag,"surfaceCreated")
        VideoRenderEngine.setScreenSurface(renderSurfaceView.targetSurface,holder)
    }


}
