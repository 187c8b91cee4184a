/*
 * Shared base for render widgets that stores the flags, two ordering values and an enabled flag,
 * and implements the IWidget calls subclasses rarely change. Subclasses supply getSourceSurface
 * and may override the z order accessors; the rectangle, display mode and visibility helpers all
 * go through that source surface. Visibility changes are queued as engine tasks and applied on the
 * render thread, so they take effect after the call returns.
 */
package com.bralefen.video_render.widget

import android.graphics.Rect
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BaseSurface
import com.bribenor.SourceBaseSurface

/**
 * The constructor flags double as state. mirrorX also answers isVisible and mirrorY answers
 * isActive. hidden is written by setHidden and read by isPaused.
 */
abstract class BaseWidget(private var mirrorX: Boolean, private var mirrorY: Boolean, private var hidden: Boolean) :
    IWidget {
    /**
     * Read through getZOrder2, which getPriority returns; subclasses that override both accessors
     * bypass this field.
     */
    private var zOrder: Int = 0
    /**
     * Returned by getZOrder, so the IWidget z order is the display layer set by setLayer, while
     * the priority comes from the separate z order.
     */
    private var displayLayer = 0
    private var enabled = false

    companion object {
        const val TAG: String = "BaseWidget"
    }

    fun setMirrorX(mirrorX: Boolean) {
        this.mirrorX = mirrorX
    }

    fun setMirrorY(mirrorY: Boolean) {
        this.mirrorY = mirrorY
    }

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    fun isMirrorX(): Boolean {
        return mirrorX
    }

    fun isMirrorY(): Boolean {
        return mirrorY
    }

    override fun isPaused(): Boolean {
        return hidden
    }

    protected open fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    protected open fun getZOrder2(): Int {
        return zOrder
    }

    /**
     * The state value becomes the z order, and the engine is notified so it can reorder; setLayer
     * notifies the same way.
     */
    override fun setState(state: Int) {
        setZOrder(state)
        VideoRenderEngine.onWidgetZorderChanged(this)

    }

    override fun getPriority(): Int {
        return getZOrder2()
    }

    override fun getZOrder(): Int {
        return displayLayer
    }

    override fun setLayer(displayLayer: Int) {
        this.displayLayer = displayLayer
        VideoRenderEngine.onWidgetZorderChanged(this)
    }

    override fun isVisible(): Boolean {
        return mirrorX
    }

    override fun isActive(): Boolean {
        return mirrorY
    }

    override fun isReady(): Boolean {
        return enabled
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled

    }

    override fun setMuted(muted: Boolean) {}

    /**
     * With null here, the includeEffect branches below reach no extra surfaces unless a subclass
     * overrides this.
     */
    override fun getSurfaces(): Array<SourceBaseSurface?>? {
        return null
    }

    /**
     * Registers this widget in the engine cache; unprepare removes it again.
     */
    override fun prepare(): Boolean {
        VideoRenderEngine.addCachedWidget(this)
        return true
    }

    override fun destroy() {

    }

    override fun unprepare() {
        VideoRenderEngine.removeCachedWidget(this, false)
    }

    override fun bindScreen(targetScreenSurface: TargetScreenSurface) {
    }

    override fun layout(targetScreenSurface: TargetScreenSurface, viewLayout: Rect, mode: DisplayMode) {
    }

    override fun onTouchEvent(targetScreenSurface: TargetScreenSurface, x: Int, y: Int): Boolean {
        return false
    }

    /**
     * Returns an empty Rect when there is no source surface or it has no render for this screen;
     * otherwise the viewport becomes left, top, right, bottom, e.g. x 10, y 20, width 100, height
     * 50 gives Rect(10, 20, 110, 70), before the engine adjusts it using the screen height.
     */
    fun getVisibleRect(targetScreenSurface: TargetScreenSurface): Rect {
        val s = getSourceSurface()
        return if (s != null) {
            val transform = s.getTargetRender(targetScreenSurface.surface)
            if (transform != null) {
                val rect = Rect(
                    transform.getViewportX(), transform.getViewportY(),
                    transform.getViewportX() + transform.getViewportWidth(),
                    transform.getViewportY() + transform.getViewportHeight()
                )
                return VideoRenderEngine.alignRectBottomAlt(rect, targetScreenSurface.height)
            }
            Rect()
        } else Rect()
    }

    /**
     * Falls back to CLIP when there is no source surface or no render for this screen, otherwise
     * maps the renderer's mode to the app DisplayMode.
     */
    override fun getDisplayMode(targetScreenSurface: TargetScreenSurface): DisplayMode {
        val s = getSourceSurface()
        if (s != null) {
            val transform = s.getTargetRender(targetScreenSurface.surface) ?: return DisplayMode.CLIP
            val mode = transform.getDisplayMode()
            return VideoRenderEngine.toAppDisplayMode(mode)
        }
        return DisplayMode.CLIP
    }

    /**
     * Logs on the caller's thread, then queues a task that applies the visibility on the render
     * thread; a null target is passed on unchanged.
     */
    override fun attachSurface(target: BaseSurface?, visible: Boolean, includeEffect: Boolean) {
        LivingLog.writeLog(TAG,"setVisibleOnTarget target="+target+" visible="+visible+" incluceEffect="+
                includeEffect+"  this="+toString())
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                val s = getSourceSurface()
                s?.setVisibleOnTarget(target, visible)
                if (includeEffect) {
                    val sps = getSurfaces()
                    sps?.forEach {
                        it?.setVisibleOnTarget(target, visible)
                    }
                }
            }
        }
    }
     /**
      * Like attachSurface but takes a screen, and also applies the change to the live surface when
      * isMirrorY is true and to the small video surface when isMirrorX is true, for the source
      * surface and, with includeEffect, each extra surface.
      */
     fun setTargetVisible(target: TargetScreenSurface, visible: Boolean, includeEffect: Boolean) {
         LivingLog.writeLog(TAG,"setVisable target="+target+" visible="+visible+" incluceEffect="+includeEffect+"  this="+toString())
         VideoRenderEngine.addEngineTask {
             VideoRenderEngine.runInRenderThread {
                 val s = getSourceSurface()
                 s?.setVisibleOnTarget(target.surface, visible)
                 //如果同时附着在小窗上或者直播间上，单独处理显隐
                 if (isMirrorY()) {
                     s?.setVisibleOnTarget(VideoRenderEngine.liveSurface.baseSurface, visible)
                 }
                 if (isMirrorX()) {
                     s?.setVisibleOnTarget(VideoRenderEngine.smallVideoSurface.baseSurface, visible)
                 }
                 if (includeEffect) {
                     // Copied to a list before iterating; null entries are skipped by the safe
                     // calls.
                     val sps = getSurfaces()?.toList()
                     sps?.forEach {
                         it?.setVisibleOnTarget(target.surface, visible)
                         //如果同时附着在小窗上或者直播间上，单独处理显隐
                         if (isMirrorY()) {
                             it?.setVisibleOnTarget(VideoRenderEngine.liveSurface.baseSurface, visible)
                         }
                         if (isMirrorX()) {
                             it?.setVisibleOnTarget(VideoRenderEngine.smallVideoSurface.baseSurface, visible)
                         }
                     }
                 }

             }

         }
     }
}
