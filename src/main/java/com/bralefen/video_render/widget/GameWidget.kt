/*
 * Draws a set of decoded image files into one transparent offscreen framebuffer, which the engine
 * reads as this widget's source surface. prepare builds the framebuffer once at the widget's size.
 * updateGameBitmap places each image on it through renders created on the render thread.
 * unprepare, clearGameBitmap and release free the image surfaces and the framebuffer.
 */
package com.bralefen.video_render.widget

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.bralefen.info.BitmapBean
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BitmapBaseSurface
import com.bribenor.FramebufferBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.SquareTexturesBaseRender

/**
 * 游戏图片渲染Widget
 */
class GameWidget(
    private var zOrder: Int,
    var mirrored: Boolean,
    val width: Int,
    val height: Int
) : BaseWidget(true, true, true) {

    private var framebuffer: FramebufferBaseSurface? = null
    /**
     * Decoded image surfaces are keyed by file path alone, so beans that point at the same file
     * share one surface even when their ids differ.
     */
    private val bitmapSurfaces = HashMap<String, BitmapBaseSurface>()
    /**
     * Renders are keyed by id followed by path, so id 3 with path /a.png gives the key "3/a.png",
     * one render for each placement.
     */
    private val renders = HashMap<String, SquareTexturesBaseRender>()

    companion object {
        val tag: String
            get() = TAG
        private val TAG = "GameWidget"
    }

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder(): Int {
        return zOrder
    }

    override fun prepare(): Boolean {
        val ret = super.prepare()
        if (framebuffer == null) {
            framebuffer = FramebufferBaseSurface().apply {
                init(null, width * 1, height * 1)
                setBackgroundColor(0f, 0f, 0f, 0f)
                // Mirroring is applied only here, from the constructor value, so changing mirrored
                // later leaves an already built framebuffer unchanged.
                setMirroredOnTarget(VideoRenderEngine.liveSurface.baseSurface, mirrored)
                setMirroredOnTarget(VideoRenderEngine.smallVideoSurface.baseSurface, mirrored)
            }
        }
        return ret
    }

    override fun unprepare() {
        // Every cached image surface is freed through the shared renderer before both maps are
        // cleared, so the next update decodes its files again.
        bitmapSurfaces?.let {
            for(surface in it) {
                if(surface.value != null) {
                    VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface.value)
                }
            }
            it.clear()
        }
        renders?.clear()
        super.unprepare()
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return framebuffer
    }

    override fun release() {
       framebuffer?.let {
           VideoRenderEngine.baseGlRenderer.releaseBaseSurface(it)
           framebuffer = null
       }
    }

    fun updateGameBitmap(list: List<BitmapBean>?) {
        if (list.isNullOrEmpty()) return
        // The work is queued as an engine task and then run on the render thread, so decoding and
        // renderer calls never run on the caller's thread.
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                // Every existing render is released first, but its map entry stays until the same
                // key is overwritten below.
                for(render in renders) {
                    render.value?.release()
                }
                for (bean in list) {
                    if (bean != null && !TextUtils.isEmpty(bean.url)) {
                        var baseSurface = bitmapSurfaces[bean.url]
                        var baseRender = renders["${bean.id}${bean.url}"]
                        if(baseSurface == null) {
                            val bitmap = BitmapFactory.decodeFile(bean.url)
                            // A file that fails to decode is skipped, so later beans in the list
                            // are still applied.
                            if (bitmap == null) {
                                continue
                            }
                            baseSurface = BitmapBaseSurface()
                            baseSurface!!.init(bitmap, true)
                            bitmapSurfaces[bean.url] = baseSurface!!
                        }
                        framebuffer?.let {
                            // A new render is created for each bean on every update, drawing the
                            // cached surface into the framebuffer.
                            baseRender = VideoRenderEngine.baseGlRenderer.addBaseRender(baseSurface, it, true) as SquareTexturesBaseRender
                        }
                        renders["${bean.id}${bean.url}"] = baseRender!!
                        baseRender!!.run {
                            // The bean's y is flipped against the widget height, so with a height
                            // of 720 and a y of 100 the anchor's y becomes 620.
                            setAnchorOnTarget(bean.x * 1, (this@GameWidget.height - bean.y) * 1)
                            setSizeOnTarget(bean.width, bean.height)
                            setRotateOnTarget(bean.rotate)
                        }
                    }
                }
            }
        }
    }

    fun clearGameBitmap() {
        VideoRenderEngine.runInRenderThread {
            // Unlike unprepare, this frees only the image surfaces, and the renders map keeps its
            // entries.
            bitmapSurfaces?.let { map ->
                for(surface in map) {
                    if(surface.value != null) {
                        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface.value)
                    }
                }
                map.clear()
            }
        }
    }
}
