/*
 * Plays one gift animation as an engine widget and reports its lifecycle to a GiftListener.
 * showGift or showGiftOnSurfaces stores the gift settings and adds the widget to one or more
 * target surfaces. The engine's prepare call then creates a render for the stored type, starts
 * playback and schedules the finish callback after durationMillis. When the render reports that
 * the gift was shown or failed, the widget removes itself from the engine. Every listener callback
 * is posted to VideoRenderEngine.mainHandler.
 */
package com.bralefen.video_render.widget

import android.graphics.Rect
import android.util.Log
import com.engine.logfile.LogManagerLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.GiftRenderBase
import com.bralefen.video_render.gift.GiftRenderFactory
import com.bribenor.SourceBaseSurface

/**
 * Gift渲染Widget，支持多种格式画格
 */
class GiftWidget(val listener: GiftListener, private var zOrder: Int) : BaseWidget(true, false, true) {

    interface GiftListener {
        fun onStart()
        fun onError()
        fun onFinish()
        fun onReady()
    }

    enum class GiftType {
        /*PngList*/
        Gift_PngList,
        /*WebM*/
        Gift_VideoWebm,
        /*H264*/
        Gift_VideoH264
    }

    private val tag = "GiftWidget"
    private var giftPath: String? = null
    /**
     * These defaults (one repeat, 3000 ms, WebM, looping) apply whenever prepare runs before any
     * show call has set them.
     */
    private var repeatCount = 1
    private var durationMillis = 3000L
    private var type = GiftType.Gift_VideoWebm
    private var loop = true
    private var renderBase: GiftRenderBase? = null

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder(): Int {
        return zOrder
    }

    fun showGift(type: GiftType, targetScreenSurface: TargetScreenSurface, path: String?, repeatCount: Int, displayRect: Rect, durationMillis: Long) {
        this.type = type
        giftPath = path
        this.repeatCount = repeatCount
        this.durationMillis = durationMillis
        // Square or wider rects count as landscape: 1280x720 gives LANDSCAPE, 720x1280 gives
        // PORTRAIT, and 500x500 gives LANDSCAPE.
        val displayMode = if(displayRect.width() < displayRect.height()) DisplayMode.PORTRAIT else DisplayMode.LANDSCAPE
        VideoRenderEngine.addWidget(this, targetScreenSurface, displayRect, displayMode)
    }

    fun showGiftOnSurfaces(type: GiftType, targetScreenSurfaces: Array<TargetScreenSurface>, path: String?, repeatCount: Int, displayRect: Rect, durationMillis: Long) {
        this.type = type
        giftPath = path
        this.repeatCount = repeatCount
        this.durationMillis = durationMillis
        val displayMode = if(displayRect.width() < displayRect.height()) DisplayMode.PORTRAIT else DisplayMode.LANDSCAPE
        // The same widget instance is added once per surface, so all surfaces share one set of
        // gift settings.
        for (surface in targetScreenSurfaces) {
            VideoRenderEngine.addWidget(this, surface, displayRect, displayMode)
        }
    }

    override fun prepare(): Boolean {
        super.prepare()
        // The render is rebuilt on every prepare from the type stored by the last show call.
        renderBase = GiftRenderFactory.createRender(type)
        renderBase!!.setup(object : com.bralefen.video_render.gift.GiftListener {
            override fun onGiftAttached() {
                dispatchReady()
            }

            override fun onGiftPrepared() {
            }

            override fun onGiftShown() {
                LivingLog.e(tag, "onShowSuccessed $giftPath")
                // Removal runs with a callback that dispatches onStart, and removeWidget then asks
                // for removal a second time.
                VideoRenderEngine.removeWidget(this@GiftWidget, true) {
                    dispatchStart()
                }
                removeWidget()
            }

            override fun onGiftError() {
                Log.e(tag, "onShowError $giftPath")
                LogManagerLite.getInstance().e(tag, "onShowError $giftPath")
                VideoRenderEngine.removeWidget(this@GiftWidget, true) {
                    // dispatchError posts to the main handler itself, so onError reaches the
                    // listener only after two posts.
                    VideoRenderEngine.mainHandler.post {
                        dispatchError()
                    }
                }
                removeWidget()
            }
        }, null)
        // Looping comes from loop, which setMuted may have set before this render existed.
        renderBase?.setLooping(loop)
        val success = renderBase!!.show(giftPath, repeatCount)
        // A failed show removes the widget and returns false without scheduling onFinish or
        // dispatching onReady.
        if (!success) {
            removeWidget()
            return success
        }
        // onFinish is timed by durationMillis alone, whatever repeatCount or looping the render
        // uses.
        VideoRenderEngine.mainHandler.postDelayed({ dispatchEnd() }, durationMillis)
        // onReady is also dispatched from onGiftAttached, so the listener can receive it more than
        // once.
        dispatchReady()
        return success
    }

    private fun removeWidget() {
        VideoRenderEngine.removeWidget(this, true)
    }

    override fun unprepare() {
        super.unprepare()
        renderBase?.release()
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return renderBase?.surface
    }

    /**
     * This frees the render, as unprepare also does, and leaves renderBase set.
     */
    override fun release() {
        renderBase?.release()
    }

    override fun toString(): String {
        return "GiftWidget(giftPath=$giftPath, type=$type)"
    }

    fun dispatchStart() {
        VideoRenderEngine.mainHandler.post {
            listener.onStart()
        }
    }

    fun dispatchError() {
        VideoRenderEngine.mainHandler.post {
            listener.onError()
        }
    }

    fun dispatchEnd() {
        VideoRenderEngine.mainHandler.post {
            listener.onFinish()
        }
    }

    fun dispatchReady() {
        VideoRenderEngine.mainHandler.post {
            listener.onReady()
        }
    }

    override fun layout(targetScreenSurface: TargetScreenSurface, viewLayout: Rect, mode: DisplayMode) {
        super.layout(targetScreenSurface, viewLayout, mode)
        LivingLog.e(tag, "onSetSurfaceViewport $targetScreenSurface,  layout=$viewLayout, mode=$mode")
    }

    override fun setMuted(isMuted: Boolean) {
        // The muted flag doubles as the looping flag: muting turns looping on and unmuting turns
        // it off. The value is kept in loop so that a render created later in prepare picks it up.
        loop = isMuted
        renderBase?.run {
            setLooping(isMuted)
        }
    }
}
