/*
 * Forwards the SurfaceTexture lifecycle of one RenderTextureView to the engine. When a texture
 * becomes available it is bound to the view's target surface and given its first size. Later size
 * changes are forwarded, and destruction unbinds the surface by passing null. Per-frame updates
 * trigger no engine work.
 */
package com.bralefen.video_render.views

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.TextureView
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine

class TextureCallback(var renderTextureView: RenderTextureView) : TextureView.SurfaceTextureListener {


    private val tag = "TextureCallback"

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        LivingLog.e(tag,"onSurfaceTextureSizeChanged $surface $width-$height")
        VideoRenderEngine.setScreenSurfaceSize(renderTextureView.targetSurface, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        LivingLog.e(tag,"onSurfaceTextureDestroyed $surface")
        try {
            VideoRenderEngine.setScreenSurface(renderTextureView.targetSurface, null)
        } catch (e: Exception) {
            // Errors while unbinding are logged and swallowed, so that the callback still reaches
            // its return value.
            Log.e("render", "onSurfaceTextureDestroyed", e)
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself, so the
        // texture stays alive after the engine has been unbound from it.
        return false
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        LivingLog.e(tag,"onSurfaceTextureAvailable $surface $width-$height")
        VideoRenderEngine.setScreenSurface(renderTextureView.targetSurface, surface)
        // The size is set right after binding because TextureView does not send
        // onSurfaceTextureSizeChanged for the initial size.
        VideoRenderEngine.setScreenSurfaceSize(renderTextureView.targetSurface, width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }


}
