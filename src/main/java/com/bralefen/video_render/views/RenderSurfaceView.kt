/*
 * A SurfaceView that owns one engine screen surface and keeps the engine in step with the view's
 * surface and size. On real devices the constructor registers SurfaceCallback with the holder and
 * creates the engine surface. On the emulator it makes only a bare TargetScreenSurface and
 * registers no callback. Layout changes push the view size to the engine, and SurfaceCallback
 * binds the holder when the surface is created and unbinds it when it is destroyed. Detaching
 * destroys the engine surface, and a later re-attach recreates it with the attached listener.
 */
package com.bralefen.video_render.views

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import androidx.annotation.RequiresApi
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.utils.RenderUtils
import com.bribenor.BaseGLRenderer
import java.util.HashMap

open class RenderSurfaceView : SurfaceView {
    val targetSurface: TargetScreenSurface
    var surfaceCallback = SurfaceCallback(this)
    /**
     * Set to true by each constructor and to false on detach. onAttachedToWindow reads it to skip
     * recreation on the first attach, because the constructor already created the surface.
     */
    var attached = false

    /**
     * All four constructors run the same steps. setupLayoutListener must run after targetSurface
     * is assigned, because it passes that surface to the engine.
     */
    constructor(context: Context?) : super(context) {
        if (RenderUtils.isEmulator) {
            targetSurface = TargetScreenSurface("surfaceview-$id")
        } else {
            holder.addCallback(surfaceCallback)
            targetSurface = VideoRenderEngine.createScreenSurface(
                "surfaceview-$id", RenderSurfaceViewListener()
            )
            targetSurface.displayEnabled = true
        }
        attached = true
        setupLayoutListener()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (RenderUtils.isEmulator) {
            targetSurface = TargetScreenSurface("surfaceview-$id")
        } else {
            holder.addCallback(surfaceCallback)
            targetSurface = VideoRenderEngine.createScreenSurface(
                "surfaceview-$id", RenderSurfaceViewListener()
            )
            targetSurface.displayEnabled = true
        }
        attached = true
        setupLayoutListener()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        if (RenderUtils.isEmulator) {
            targetSurface = TargetScreenSurface("surfaceview-$id")
        } else {
            holder.addCallback(surfaceCallback)
            targetSurface = VideoRenderEngine.createScreenSurface(
                "surfaceview-$id", RenderSurfaceViewListener()
            )
            targetSurface.displayEnabled = true
        }
        attached = true
        setupLayoutListener()

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        if (RenderUtils.isEmulator) {
            targetSurface = TargetScreenSurface("surfaceview-$id")
        } else {
            holder.addCallback(surfaceCallback)
            targetSurface = VideoRenderEngine.createScreenSurface(
                "surfaceview-$id", RenderSurfaceViewListener()
            )
            targetSurface.displayEnabled = true
        }
        attached = true
        setupLayoutListener()
    }

    /**
     * Toggles display of the engine surface. On the emulator path this is the only place
     * displayEnabled gets set.
     */
    fun setTargetVisible(targetVisible: Boolean) {
        targetSurface.displayEnabled = targetVisible
    }

    /**
     * Returns view-local bounds from the current laid-out size, which is 0x0 before the first
     * layout.
     */
    fun getBounds(): Rect {
        return Rect(0, 0, width, height)
    }


    /**
     * First sends the measured size, which is 0x0 when called from a constructor, before any
     * measure pass. Then it sends every later layout size: for example, left 10, right 310, top 0
     * and bottom 200 give 300x200. Each call adds another listener, so calling it again makes
     * sizes be sent twice.
     */
    fun setupLayoutListener() {
        LivingLog.e("RenderView", "${measuredWidth}-${measuredHeight} : ${width}-${height}")
        VideoRenderEngine.setScreenSurfaceSize(targetSurface, measuredWidth, measuredHeight)
        addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            LivingLog.e("RenderView", "addOnLayoutChangeListener $right-$left  $bottom-$top")
            VideoRenderEngine.setScreenSurfaceSize(targetSurface, right - left, bottom - top)
        }
    }

    /**
     * Clears attached so that the next attach recreates the surface the engine has just destroyed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VideoRenderEngine.destroyScreenSurface(targetSurface)
        attached = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only an attach that follows a detach recreates the surface; the first attach after
        // construction returns here.
        if (attached) return
        VideoRenderEngine.recreateScreenSurface(targetSurface, RenderSurfaceViewAttachedListener())
    }



    /**
     * 写view缓存的
     */
    private var viewCache:HashMap<Int,View?>? = null
    /**
     * Creates the map on first use and caches findViewById per id. Because getOrPut treats a
     * stored null as missing, an id that finds no view is looked up again on every call.
     */
    fun findCachedView(id:Int):View?{
        if (viewCache == null){
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id,{ findViewById(id) })
    }
    /**
     * Cached views are never dropped otherwise, so call this after the child views change.
     */
    fun clearViewCache(){
        if (viewCache != null){
            viewCache!!.clear()
        }
    }

    /**
     * Logs the engine's screen surface events for this view; the attached variant is used after
     * a re-attach recreates the surface.
     */
    open inner class RenderSurfaceViewListener : BaseGLRenderer.ScreenSurfaceListener {
        override fun onScreenSurfaceCreated() {
            LivingLog.e("RenderView", "onScreenSurfaceCreated ${targetSurface.name}")
        }

        override fun onScreenSurfaceChanged(surfaceWidth: Int, surfaceHeight: Int) {
            LivingLog.e("RenderView", "onScreenSurfaceChanged $surfaceWidth-$surfaceHeight")
        }

        override fun onScreenSurfaceDrawnFirst() {
            LivingLog.e("RenderView", "onScreenSurfaceDrawnFirst ${targetSurface.name}")
        }
    }

    inner class RenderSurfaceViewAttachedListener : RenderSurfaceViewListener()
}
