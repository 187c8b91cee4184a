/*
 * A widget whose source surface is a bitmap surface built from the stored Bitmap during prepare
 * and freed by the shared GL renderer on release. keepApectRatio is passed as the base hidden
 * flag, so isPaused reports it until setHidden is called.
 */
package com.bralefen.video_render.widget

import android.graphics.Bitmap
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BitmapBaseSurface
import com.bribenor.SourceBaseSurface

/**
 * Keeps its own z order in zOrder, separate from the base field.
 */
open class BitmapWidget (bmp: Bitmap, premultiplied: Boolean,
                         mirrorX: Boolean, mirrorY: Boolean, keepApectRatio: Boolean, zOrder: Int) :
    BaseWidget(mirrorX, mirrorY, keepApectRatio) {

    var surface: BitmapBaseSurface? = null
    protected var bitmap: Bitmap = bmp
    var premultiplied: Boolean = premultiplied
    private var zOrder = zOrder

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return zOrder
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        if (surface == null) {
            return
        }
        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface)
        surface = null
    }

    /**
     * The surface is created and loaded before super.prepare registers the widget in the engine
     * cache, and super's result is returned.
     */
    override fun prepare(): Boolean {
        surface = BitmapBaseSurface()
        surface?.init(bitmap, premultiplied)
        return super.prepare()
    }

    /**
     * Fields update at once on the caller's thread; the surface receives the new bitmap on the
     * render thread, or, before prepare, picks it up when prepare runs.
     */
    fun updateBitmap(newBmp: Bitmap, premultiplied: Boolean) {
        bitmap = newBmp
        this.premultiplied = premultiplied
        VideoRenderEngine.runInRenderThread { surface?.setBitmap(newBmp, premultiplied) }
    }
}
