/*
 * Shows a sticker as two engine widgets. This one renders the sticker's image list through a
 * WallpaperBaseSurface. A companion BitmapWidget, created on the first text update, shows a
 * captured bitmap one layer above it. The companion is added to the engine with this widget's
 * visible rect and display mode, follows each layout change, and is removed from the engine in
 * unprepare.
 */
package com.bralefen.video_render.widget

import android.graphics.Rect
import com.engine.logfile.LogManagerLite
import com.bralefen.live.view.sticker.Sticker
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.PicturesBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.WallpaperBaseSurface

class StickWidget(private var zOrder: Int,var sticker: Sticker) : BaseWidget(true, true, true) {

    init {
        setEnabled(true)
    }
    private val logTag = "StickWidget"

    private var wallpaperSurface: WallpaperBaseSurface? = null

    private var bitmapWidget: BitmapWidget? = null

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder(): Int {
        return zOrder
    }
    override fun getSourceSurface(): SourceBaseSurface? {
        return wallpaperSurface
    }

    override fun release() {
        wallpaperSurface?.run {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(this)
            wallpaperSurface = null
        }
    }

    /**
     * Reports the companion's surface as the single extra surface, or a one-element array holding
     * null before any text update.
     */
    override fun getSurfaces(): Array<SourceBaseSurface?>? {
        return Array(1) {
            bitmapWidget?.surface
        }
    }

    override fun prepare(): Boolean {
        val config = sticker.config
        val rect = sticker.rect
        // Any missing piece makes prepare return false before a wallpaper surface is made or
        // super.prepare runs.
        if (config == null || config.imageList == null || rect == null) {
            LogManagerLite.getInstance().d("$logTag,onStickerAdd error : config == null||config.imageList == null||mRectF == null")
            return false
        }
        wallpaperSurface = WallpaperBaseSurface()
        wallpaperSurface?.init(
            config.imageList,
            config.real_x,
            config.real_y,
            8,
            0,
            PicturesBaseSurface.PicturesBaseSurfaceListener { _, _, _ -> },
        )
        return super.prepare()
    }

    override fun unprepare() {
        super.unprepare()
        bitmapWidget?.run {
            VideoRenderEngine.removeWidget(this)
            bitmapWidget = null
        }
    }

    fun updateStickerText(sticker: Sticker, targetScreenSurface: TargetScreenSurface) {
        // Captures the passed sticker, not the field, on the render thread; a null capture is
        // logged and nothing changes. The first successful capture creates the companion at this
        // widget's z-order plus one and registers it with the engine, and later ones only replace
        // its bitmap.
        VideoRenderEngine.runInRenderThread {
            val bitmap = sticker.capture()
            if (bitmap == null) {
                LogManagerLite.getInstance().d("$logTag,onStickerTextChange error : bitmap == null")
                return@runInRenderThread
            }
            if (bitmapWidget == null) {
                bitmapWidget = BitmapWidget(bitmap, true, true, true,isPaused,getZOrder2()).apply {
                    setLayer(this@StickWidget.getZOrder() + 1)
                    setEnabled(true)
                }
                VideoRenderEngine.addWidget(
                    bitmapWidget!!,
                    targetScreenSurface,
                    this.getVisibleRect(targetScreenSurface),
                    this.getDisplayMode(targetScreenSurface)
                )
            } else {
                bitmapWidget?.updateBitmap(bitmap, true)
            }
        }
    }

    override fun layout(targetScreenSurface: TargetScreenSurface, rect: Rect, displayMode: DisplayMode) {
        // The companion is moved to the same rect and display mode before this widget's own layout
        // runs.
        bitmapWidget?.also {
            VideoRenderEngine.changeWidgetLayoutAndDisplayMode(it, rect, targetScreenSurface, displayMode)
        }
        super.layout(targetScreenSurface, rect, displayMode)
    }

}
