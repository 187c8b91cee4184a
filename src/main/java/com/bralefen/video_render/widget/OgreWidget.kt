/*
 * Renders Ogre layers into an offscreen OgreSurfaceTexture, which the video render engine uses as
 * this widget's source surface. prepare sizes and initializes that surface from the widget's Type
 * and forwards each available frame to updateFrameListener. createLayer and destroyLayer then add
 * and remove named Ogre layers on it, and unprepare destroys the tracked layers and releases the
 * surface. Viewport and destroy requests are pushed onto the render thread, which is why the
 * viewport fields are volatile.
 */
package com.bralefen.video_render.widget

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.ogre.BaseOgreLayer
import com.bralefen.video_render.widget.ogre.BaseOgreLayer.LayerType
import com.bralefen.video_render.widget.ogre.OgreSurfaceTexture
import com.welsatix.ogre.base.MTOgreBaseLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.bribenor.EngineSurfaceTextureBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.SurfaceTextureBaseSurface

/**
 * Widget that renders Ogre layers into an OgreSurfaceTexture sized by its Type. The z-order is
 * kept in zOrder and can be changed after construction.
 */
class OgreWidget(private var zOrder: Int, val type: Type) : BaseWidget(true, false, true) {

    enum class Type {
        PORTRAIT, // 竖屏形象
        LANDSCAPE, // 横屏形象
        VIRTUAL_SQUARE // VIRTUAL_SQUARE 正方形形象
    }

    private val logTag = "OgreWidget"
    /**
     * Base size in pixels: PORTRAIT uses it as is, LANDSCAPE swaps it to 1280 by 720, and
     * VIRTUAL_SQUARE keeps the 1280 height with a 1504 width.
     */
    private val baseWidth = 720
    private val baseHeight = 1280

    /**
     * Null before prepare and after release or unprepare; the layer, mirroring and destroy methods
     * check it before use.
     */
    var surface: EngineSurfaceTextureBaseSurface? = null
    var updateFrameListener: OgreWidgetUpdateFrameListener? = null

    /**
     * Written only inside the render-thread block of setVirtualViewport, and volatile so other
     * threads see the latest values.
     */
    @Volatile
    private var virtualEnabled = false

    @Volatile
    private var viewportX = 0

    @Volatile
    private var viewportY = 0

    @Volatile
    private var viewportWidth = 0

    @Volatile
    private var viewportHeight = 0

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder(): Int {
        return zOrder
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return surface
    }

    /**
     * Releases the surface through the shared renderer and clears the field, so a second call does
     * nothing; the layers set is left as it is.
     */
    override fun release() {
        surface?.also {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(it)
            surface = null
        }
    }

    override fun prepare(): Boolean {
        super.prepare()
        val width: Int
        val height: Int
        when (type) {
            Type.PORTRAIT -> {
                width = baseWidth
                height = baseHeight
            }

            Type.LANDSCAPE -> {
                width = baseHeight
                height = baseWidth
            }

            Type.VIRTUAL_SQUARE -> {
                width = 1504
                height = baseHeight
            }

            else -> {
                width = baseWidth
                height = baseHeight
            }
        }
        // Returns false when init reports a negative status.
        surface = OgreSurfaceTexture(width, height, VideoRenderEngine.getEngineRenderer())
        // onFrameAvailable forwards each new frame to updateFrameListener, which may be null;
        // creation and destruction are only logged, and destruction returns true.
        val status = surface!!.init(
            null, object : SurfaceTextureBaseSurface.SurfaceTextureListener {

                override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture?) {
                    LivingLog.writeLog(logTag, "onSurfaceTextureCreated")
                }

                override fun onSurfaceTextureUpdating(surfaceTexture: SurfaceTexture?) {
                }

                override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture?): Boolean {
                    LivingLog.writeLog(logTag, "onSurfaceTextureDestroyed")
                    return true
                }

                override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
                    updateFrameListener?.onFrameUpdate()
                }

            }
        )
        LivingLog.writeLog(logTag, "create = $status")
        if (status < 0) {
            Log.e(logTag, "init failed $status")
            return false
        }
        return true
    }

    override fun unprepare() {
        // Iterates a copy, so the layers field is already empty while each layer's destroy runs.
        val layers = HashSet(layers)
        this.layers.clear()
        for (layer in layers) {
            layer.destroy()
        }
        // Released only after the layers, so each layer is destroyed while its surface still
        // exists.
        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface)
        surface = null

        super.unprepare()
    }

    val layers = HashSet<BaseOgreLayer>()

    fun createLayer(
        type: LayerType,
        config: String,
        listener: MTOgreBaseListener? = null
    ): MTOgreBaseLayer? {
        LivingLog.writeLog(logTag, "createLayer $type $surface")
        // Maps the layer type to the name string passed to the surface; any other type is logged
        // and gives null without touching the surface.
        val layer = when (type) {
            LayerType.LAYER_GESTURE -> {
                surface?.createOgreBaseLayer("LAYER_GESTURE", config, listener)
            }

            LayerType.Layer_3D_GIFT -> {
                surface?.createOgreBaseLayer("LAYER_GIFT_SKELETAL_ANIME", config, listener)
            }

            LayerType.Layer_CARTOON -> {
                surface?.createOgreBaseLayer("LAYER_CARTOON", config, listener)
            }

            else -> {
                Log.e(logTag, "Notsupport create $type", NotImplementedError("log"))
                return null
            }
        }
        LivingLog.writeLog(logTag, "$surface createLayer = $layer")
        // A null here means the surface was missing or gave no layer; it is logged but still
        // returned.
        if (layer == null) {
            LivingLog.logError(logTag, "createLayer ERROR", Exception("log"))
        }
        return layer
    }

    fun destroyLayer(layer: MTOgreBaseLayer) {
        LivingLog.writeLog(logTag, "createLayer $layer")
        surface?.destroyOgreBaseLayer(layer)
    }

    fun setMirrored(targetScreenSurface: TargetScreenSurface, x: Boolean, y: Boolean) {
        if (surface == null) {
            return
        }
        // The screen target is mirrored only when both x and y are requested; x alone or y alone
        // turns mirroring off.
        if (x && y) {
            surface?.setMirroredOnTarget(targetScreenSurface.surface, true)
        } else {
            surface?.setMirroredOnTarget(targetScreenSurface.surface, false)
        }

        // The local and live outputs are always set to unmirrored, whatever x and y are.
        surface?.setMirroredOnTarget(VideoRenderEngine.baseGlRenderer.getLocalBaseSurface(), false)
        surface?.setMirroredOnTarget(VideoRenderEngine.baseGlRenderer.getLiveBaseSurface(), false)
    }

    fun tryDestroy(listener: DestroyListener) {
        // Queued as an engine task that then moves to the render thread, where the layer count is
        // read. can is true when there is no surface, or when the surface holds no layers, in
        // which case the widget is also removed from the engine; the listener gets the result on
        // the render thread.
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                LivingLog.writeLog(logTag, "tryDestroy $surface ${surface?.getLayersSize()}")
                var can = false
                if (surface == null) {
                    can = true
                }
                surface?.also { surface ->
                    if (surface.getLayersSize() == 0) {
                        VideoRenderEngine.removeWidget(this, true)
                        can = true
                    }
                }
                listener.onTryDestroy(can)
            }
        }
    }

    fun setVirtualViewport(
        viewportX: Int,
        viewportY: Int,
        viewportWidth: Int,
        viewportHeight: Int,
        virtualEnabled: Boolean,
        targetScreenSurface: TargetScreenSurface
    ) {
        // All updates run on the render thread. When enabled, the viewport origin and size become
        // a Rect, e.g. x 100, y 200, width 300, height 400 gives Rect(100, 200, 400, 600); when
        // disabled, the widget fills the target's bounds and the stored viewport values stay
        // unchanged.
        VideoRenderEngine.runInRenderThread {
            this.virtualEnabled = virtualEnabled
            if (this.virtualEnabled) {
                this.viewportX = viewportX
                this.viewportY = viewportY
                this.viewportWidth = viewportWidth
                this.viewportHeight = viewportHeight
                VideoRenderEngine.changeWidgetLayout(
                    this,
                    Rect(
                        this.viewportX,
                        this.viewportY,
                        this.viewportX + this.viewportWidth,
                        this.viewportY + this.viewportHeight
                    ),
                    targetScreenSurface
                )
            } else {
                VideoRenderEngine.changeWidgetLayout(
                    this,
                    targetScreenSurface.bounds,
                    targetScreenSurface
                )
            }
        }
    }

    interface DestroyListener {
        fun onTryDestroy(can: Boolean)
    }

    interface OgreWidgetUpdateFrameListener {
        fun onFrameUpdate()
    }
}
