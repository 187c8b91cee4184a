/*
 * Builds a virtual PK scene in an offscreen framebuffer and keeps it updated. The scene holds a
 * background bitmap, a 3D layer made from pk.config, a header bitmap, left and right haemal and
 * anger bars, a name bitmap, and an optional invade bitmap and video. Drop-blood bitmaps and
 * action-name videos can be added to it afterwards. showVirtualPK stores its arguments in mPKInfo.
 * It picks a 1280x720 or 720x1280 target from the surface orientation, releases any old
 * framebuffer and adds the widget to VideoRenderEngine with a computed screen rect. prepare builds
 * every layer, but only while frameBufferBaseSurface is null. Later calls run on the render thread
 * and reuse offsetX, offsetY, viewWidth and the target size that showVirtualPK or changeScreenSize
 * last set, so positions follow the latest layout. stopVirtualPK tears the scene down and removes
 * the widget.
 */
package com.bralefen.video_render.widget

import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.IGift3DBaseListener
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.welsatix.ogre.base.MTOgreBaseLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.utils.MTUtils
import com.bribenor.BackgroundBaseRender
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.BitmapBaseSurface
import com.bribenor.EngineSurfaceTextureBaseSurface
import com.bribenor.FramebufferBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.TransparentBaseRender
import com.bribenor.VideoBaseSurface

/** 虚拟PK 3D Widget */
class VirtualPKWidget(
    var mVirtual3DLayerListener: IGift3DBaseListener,
    zOrder: Int
) : BaseWidget(true, false, true) {

    companion object {
        val TAG = "VirtualPKWidget"
    }

    /**
     * Starts from the constructor argument and is changed only through setZOrder; getZOrder2 reads
     * it back.
     */
    private var zOrder = zOrder

    protected override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    protected override fun getZOrder2(): Int {
        return zOrder
    }

    /**
     * Offscreen target that every layer of this widget is added to. A non-null value means prepare
     * has already built the scene. release sets it back to null, and so does showVirtualPK before
     * it re-adds the widget.
     */
    private var frameBufferBaseSurface: FramebufferBaseSurface? = null
    private var bgBaseSurface: BitmapBaseSurface? = null
    private var actionNameBaseSurface: BitmapBaseSurface? = null
    /**
     * Origin of the scene inside the framebuffer, in target pixels. showVirtualPK and
     * changeScreenSize write it; prepare, layoutBars and the drop-blood and action-name methods
     * read it.
     */
    var offsetX = 0
    var offsetY = 0
    /**
     * Holds the arguments of the last showVirtualPK call that had a valid config. prepare returns
     * false while it is null, and onTouchEvent replays or re-lays out from it.
     */
    var mPKInfo: PKInfo? = null //标记虚拟Pk数据

    // 目标尺寸为0时置位，等待尺寸变化后重新调用showVirtualPK
    @Volatile
    private var fullConfigPending = false

    /**
     * Uses the event only as a chance to redo layout; x and y are ignored. It returns true
     * whenever a PK has been shown and false otherwise.
     */
    override fun onTouchEvent(
        targetScreenSurface: TargetScreenSurface,
        x: Int,
        y: Int
    ): Boolean {
        mPKInfo?.let {
            // Set when showVirtualPK met a zero-sized surface. The whole call is replayed with the
            // stored surface rather than the one passed in here, so it can succeed once that
            // surface has a size.
            if (fullConfigPending) {
                showVirtualPK(
                    it.config, it.backgroundBitmap, it.nameBitmap, it.headerBitmap, it.invadeBitmap, it.actionVideoPath,
                    it.leftHaemalPoints, it.rightHaemalPoints,
                    it.leftHaemalScale, it.rightHaemalScale,
                    it.angerLeftPoints, it.angerRightPoints,
                    it.angerLeftScale, it.angerRightScale,
                    it.positionX,
                    it.positionY,
                    it.widthScale,
                    it.bottomScale,
                    mVirtual3DLayerListener, it.targetScreenSurface
                )
            } else {
                // The PK is already laid out, so only the screen rect, display mode and engine
                // viewport are refit to the given surface.
                changeScreenSize(targetScreenSurface, it.positionX, it.positionY, it.widthScale, it.bottomScale)
            }
            return true
        }
        return false
    }

    /**
     * Mirroring flag that prepare and setLiveMirror apply to the framebuffer on both the screen
     * surface and the small video surface.
     */
    private var liveMirror = false

    /**
     * 切换屏幕大小
     *
     * @param surface 屏幕surface
     */
    private fun changeScreenSize(surface: TargetScreenSurface, positionX :Float, positionY :Float, widthScale :Float, bottomScale :Float) {
        // Recomputes the layout as showVirtualPK does, with one difference: in portrait it leaves
        // targetWidth and targetHeight at whatever they already hold.
        var screenX = 0
        var screenY = 0
        var screenWidth = surface.width
        var screenHeight = surface.height
        var isHorizontal = false

        // Landscape: for example, positionX 0.1, positionY 0.5 and bottomScale 0.1 give offsetX
        // 128 and offsetY 720*0.5-72 = 288, and widthScale 0.5 gives viewWidth 640.
        if (screenWidth > screenHeight) {
            isHorizontal = true
            targetWidth = 1280
            targetHeight = 720

            offsetX = (targetWidth * positionX).toInt()
            offsetY = (targetHeight * (1 - positionY) - targetHeight * bottomScale).toInt()

            viewWidth = (targetWidth * widthScale).toInt()
        } else {
            isHorizontal = false

            // In portrait positionX is used as a pixel count, not as a fraction of the width, and
            // the view spans the whole target width.
            offsetX = positionX.toInt()
            offsetY = (targetHeight * (1 - positionY) - targetHeight * bottomScale).toInt()

            viewWidth = targetWidth
        }
        // FULL is kept when the surface ratio equals the target ratio. For example, 1920x1080
        // against 1280x720 gives 0.5625 on both sides, so the rect is the whole surface.
        var mode = DisplayMode.FULL
        if (screenHeight * 1f / screenWidth > targetHeight * 1f / targetWidth) {//高度比较大
            // Portrait 1080x2400 against 720x1280: the height shrinks to 1080*1280/720 = 1920 and
            // screenY becomes (2400-1920)/2 = 240, which centres the rect vertically.
            if (!isHorizontal) {
                screenX = 0
                screenHeight = (screenWidth * targetHeight * 1f / targetWidth).toInt()
                screenY = (surface.height - screenHeight) / 2
            } else {
                // Landscape 1920x1200: the width becomes 1200*1280/720 = 2133 and screenX becomes
                // (1920-2133)/2 = -106, so the rect overhangs both sides.
                screenWidth = (screenHeight * targetWidth * 1f / targetHeight).toInt()
                screenX = (surface.width - screenWidth) / 2
                screenY = 0
            }

        } else if (screenHeight * 1f / screenWidth < targetHeight * 1f / targetWidth) { //手机屏幕高度比较小
            // The surface is relatively shorter than the target, so the rect covers the whole
            // surface and the mode switches to CLIP.
            mode = DisplayMode.CLIP
            screenHeight = surface.height
            screenX = 0
            screenY = 0
        }
        LivingLog.writeLog(TAG, "changeScreenSize screen($screenX, $screenY, $screenWidth, $screenHeight)")
        VideoRenderEngine.changeWidgetLayoutAndDisplayMode(this, Rect(screenX, screenY, screenX + screenWidth, screenY + screenHeight), surface, mode)
        // Resets the 3D surface viewport to the full target, because targetWidth and targetHeight
        // may have just changed.
        engineSurfaceTexture?.setViewportOnTarget(
            frameBufferBaseSurface, BaseRender.DisplayMode.FIT, 0, 0,
            targetWidth, targetHeight
        )
    }

    /** 工作资源 */
    var targetWidth = 720
    /**
     * Framebuffer size in pixels, 720x1280 until showVirtualPK or changeScreenSize picks
     * landscape. The framebuffer and the engine surface are both created at this size.
     */
    var targetHeight = 1280
    /**
     * viewWidth is the width the bars, background and labels are laid out across. prepare derives
     * viewHeight from the background bitmap's aspect ratio.
     */
    var viewWidth = 720
    var viewHeight = 1280
    /**
     * 3D layer created on engineSurfaceTexture. It is destroyed before a new one is created, in
     * unprepare, and in stopVirtualPK.
     */
    private var ogreBaseLayer: MTOgreBaseLayer? = null
    /**
     * Returns null until prepare has built the framebuffer.
     */
    override fun getSourceSurface(): SourceBaseSurface? {
        return frameBufferBaseSurface
    }

    /**
     * Frees only the framebuffer. The other layers stay referenced, and prepare releases them
     * before it rebuilds.
     */
    override fun release() {
        if (frameBufferBaseSurface == null) {
            return
        }
        VideoRenderEngine.baseGlRenderer
            .releaseBaseSurface(frameBufferBaseSurface)
        frameBufferBaseSurface = null
    }

    /**
     * Returns true whenever mPKInfo is set, even when the scene was already built or the 3D layer
     * failed, and false when nothing has been shown. The result of super.prepare is not used.
     */
    override fun prepare(): Boolean {
        super.prepare()

        mPKInfo?.let { pk->
            if (frameBufferBaseSurface == null) {
                // Building happens only when there is no framebuffer, so repeated prepare calls
                // leave an existing scene untouched.
                frameBufferBaseSurface = FramebufferBaseSurface()
                // Old surfaces and bars from an earlier build are released before the new ones
                // replace them. Because the bar handles are now null, every bar is created afresh
                // below.
                releaseSceneSurfaces()
                releaseBarRenders()
                // Must come after targetWidth and targetHeight are final. showVirtualPK sets them
                // just before it adds the widget.
                frameBufferBaseSurface!!.init(null, targetWidth, targetHeight)
                // Transparent clear, so the whole PK scene composites over the video beneath it.
                frameBufferBaseSurface!!.setBackgroundColor(0f, 0f, 0f, 0f)
                frameBufferBaseSurface!!.setMirroredOnTarget(pk.targetScreenSurface.surface, liveMirror)
                frameBufferBaseSurface!!.setMirroredOnTarget(VideoRenderEngine.smallVideoSurface.baseSurface, liveMirror)
                pk.backgroundBitmap?.let { bitmap ->
                    bgBaseSurface = BitmapBaseSurface()
                    bgBaseSurface!!.init(bitmap, true)
                    // Keeps the bitmap's aspect ratio at viewWidth. For example, a 600x300 bitmap
                    // at viewWidth 720 gives 300*720/600 = 360. Multiplying before dividing keeps
                    // the integer result exact.
                    viewHeight = bitmap.height * viewWidth / bitmap.width
                    VideoRenderEngine.baseGlRenderer
                        .addBaseRender(bgBaseSurface, frameBufferBaseSurface, true)

                    bgBaseSurface!!.setViewportOnTarget(
                        frameBufferBaseSurface, BaseRender.DisplayMode.FULL, offsetX, offsetY,
                        viewWidth, viewHeight
                    )
                    // Every later layer also calls setZOrderAtTheTopOfTarget, so the order of
                    // these blocks sets the stacking: background first, then 3D, header, bars,
                    // name and invade.
                    bgBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                }

                // Reuses a kept engineSurfaceTexture by adding it to this new framebuffer;
                // otherwise it creates one at the target size.
                val engineSurfaceTextureBaseSurface = createEngineSurface(frameBufferBaseSurface)
                if (engineSurfaceTextureBaseSurface != null) {
                    engineSurfaceTextureBaseSurface.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                    engineSurfaceTextureBaseSurface.setViewportOnTarget(
                        frameBufferBaseSurface, BaseRender.DisplayMode.FIT, 0, 0,
                        targetWidth, targetHeight
                    )

                    // Destroys the previous layer through the engine surface that owns it before a
                    // new layer is created.
                    if (ogreBaseLayer != null) {
                        ogreBaseLayer?.engineSurfaceTextureBaseSurface?.destroyOgreBaseLayer(ogreBaseLayer)
                        ogreBaseLayer = null
                    }
                    // The returned layer is null on failure, which is reported just below.
                    ogreBaseLayer = engineSurfaceTextureBaseSurface.createOgreBaseLayer(
                        "LAYER_CARTOON",
                        pk.config,
                        object : MTOgreBaseListener {
                            // Forwards engine notifications unchanged to the current listener.
                            override fun onNotify(what: Int, extra: Int, desc: String): Int {
                                return if (mVirtual3DLayerListener != null) {
                                    mVirtual3DLayerListener.onNotify(what, extra, desc)
                                } else {
                                    0
                                }
                            }

                            // The engine passes (msg, flags), and the listener receives them as
                            // (flags, msg).
                            override fun onRequireMessage(msg: String, flags: Int): String {
                                return if (mVirtual3DLayerListener != null) {
                                    mVirtual3DLayerListener.onRequireMessage(flags, msg)
                                } else {
                                    ""
                                }
                            }
                        }
                    )
                    // Reports code 4096 with extra -1, the same code used when the engine surface
                    // is missing and when showVirtualPK gets an invalid config. The 2D layers are
                    // still built.
                    if (ogreBaseLayer == null) {
                        if (mVirtual3DLayerListener != null) {
                            mVirtual3DLayerListener.onNotify(4096, -1, "")
                        }
                    }
                } else {
                    if (mVirtual3DLayerListener != null) {
                        mVirtual3DLayerListener.onNotify(4096, -1, "")
                    }
                }

                // Header strip 42 pixels tall from y offsetY-41, across the full view width.
                headerBaseSurface = BitmapBaseSurface()
                if (headerBaseSurface != null) {
                    headerBaseSurface!!.init(pk.headerBitmap, true)
                    VideoRenderEngine.baseGlRenderer
                        .addBaseRender(headerBaseSurface, frameBufferBaseSurface, true)

                    headerBaseSurface!!.setViewportOnTarget(
                        frameBufferBaseSurface, BaseRender.DisplayMode.FULL, offsetX,
                        offsetY - 41, viewWidth, 42
                    )
                    headerBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                }

                // Each bar keeps two objects: the BackgroundBaseRender that draws it, and the
                // handle returned by addBaseRender. Both are released in stopVirtualPK and before a
                // rebuild. A handle that is not null means the bar was already added.
                if (haemalLeftBaseRender == null) {
                    haemalLeftRender =  BackgroundBaseRender(pk.leftHaemalPoints)
                    haemalLeftBaseRender = VideoRenderEngine.baseGlRenderer
                        .addBaseRender(haemalLeftRender, frameBufferBaseSurface, true)
                    // The left haemal bar is lifted right after it is added, then both bars are
                    // lifted again below. This puts them above the header whether or not they were
                    // just created.
                    frameBufferBaseSurface!!.setSourceRenderZOrderAtTheTop(haemalLeftRender)
                }
                if (haemalRightBaseRender == null) {
                    haemalRightRender = BackgroundBaseRender(pk.rightHaemalPoints)
                    haemalRightBaseRender = VideoRenderEngine.baseGlRenderer
                        .addBaseRender(haemalRightRender, frameBufferBaseSurface, true)
                }
                if (haemalLeftRender != null) {
                    frameBufferBaseSurface!!.setSourceRenderZOrderAtTheTop(haemalLeftRender)
                }
                if (haemalRightRender != null) {
                    frameBufferBaseSurface!!.setSourceRenderZOrderAtTheTop(haemalRightRender)
                }


                // The anger bars follow the same add-then-lift steps after the haemal bars, so
                // they stack above them.
                if (angerLeftBaseRender == null) {
                    angerLeftRender = BackgroundBaseRender(pk.angerLeftPoints)
                    angerLeftBaseRender = VideoRenderEngine.baseGlRenderer
                        .addBaseRender(angerLeftRender, frameBufferBaseSurface, true)
                    frameBufferBaseSurface!!.setSourceRenderZOrderAtTheTop(angerLeftRender)
                }
                if (angerRightBaseRender == null) {
                    angerRightRender = BackgroundBaseRender(pk.angerRightPoints)
                    angerRightBaseRender = VideoRenderEngine.baseGlRenderer
                        .addBaseRender(angerRightRender, frameBufferBaseSurface, true)
                }
                if (angerLeftRender != null) {
                    frameBufferBaseSurface!!.setSourceRenderZOrderAtTheTop(angerLeftRender)
                }
                if (angerRightRender != null) {
                    frameBufferBaseSurface!!.setSourceRenderZOrderAtTheTop(angerRightRender)
                }

                // All four point arrays must be non-null here, or the non-null assertion throws
                // during prepare.
                layoutBars(
                    pk.leftHaemalPoints!!,
                    pk.rightHaemalPoints!!,
                    pk.leftHaemalScale,
                    pk.rightHaemalScale,
                    pk.angerLeftPoints!!,
                    pk.angerRightPoints!!,
                    pk.angerLeftScale,
                    pk.angerRightScale
                )

                // Name bitmap 520x100, centred on the view. For example, offsetX 0 and viewWidth
                // 720 give x = (720-520)/2 = 100, at y offsetY-46.
                actionNameBaseSurface = BitmapBaseSurface()
                if (actionNameBaseSurface != null) {
                    actionNameBaseSurface!!.init(pk.nameBitmap, true)
                    VideoRenderEngine.baseGlRenderer
                        .addBaseRender(actionNameBaseSurface, frameBufferBaseSurface, true)

                    actionNameBaseSurface!!.setViewportOnTarget(
                        frameBufferBaseSurface, BaseRender.DisplayMode.FULL, offsetX + (viewWidth - 520) / 2,
                        offsetY - 46, 520, 100
                    )
                    actionNameBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                }

                // Added hidden, across the full target width. It becomes visible on the action
                // video's first frame, or through setShowInvadeBitmap or updateInvadeBitmap.
                if (pk.invadeBitmap != null) {
                    invadeNameBaseSurface = BitmapBaseSurface()
                    invadeNameBaseSurface!!.init(pk.invadeBitmap, true)
                    VideoRenderEngine.baseGlRenderer
                        .addBaseRender(invadeNameBaseSurface, frameBufferBaseSurface, true)

                    invadeNameBaseSurface!!.setViewportOnTarget(
                        frameBufferBaseSurface, BaseRender.DisplayMode.FIT, offsetX,
                        offsetY - invadeYOffset, targetWidth, invadeHeight
                    )
                    invadeNameBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                    invadeNameBaseSurface!!.setVisibleOnTarget(frameBufferBaseSurface, false)
                }

                // The video is created only for a non-empty path. It shares the invade bitmap's
                // rect and is raised above it.
                if (!TextUtils.isEmpty(pk.actionVideoPath)) {
                    actionInvadeBaseSurface = VideoBaseSurface()
                    actionInvadeBaseSurface!!.init(pk.actionVideoPath, 1,
                        object : VideoBaseSurface.VideoBaseSurfaceListener {
                            override fun onFirstFrame() {
                                if (invadeNameBaseSurface != null) {
                                    invadeNameBaseSurface!!.setVisibleOnTarget(
                                        frameBufferBaseSurface, true
                                    )
                                }
                            }

                            override fun onVideoStateChanged(
                                videoBaseSurface: VideoBaseSurface,
                                what: Int,
                                extra: Int
                            ) {
                                // Any state change reported by the video releases its surface
                                // through the renderer.
                                VideoRenderEngine.baseGlRenderer.releaseBaseSurface(videoBaseSurface)
                            }
                        })

                    VideoRenderEngine.baseGlRenderer
                        .addBaseRender(actionInvadeBaseSurface, frameBufferBaseSurface, true)

                    // Uses CLIP mode, while the invade bitmap at the same rect uses FIT.
                    actionInvadeBaseSurface!!.setViewportOnTarget(
                        frameBufferBaseSurface, BaseRender.DisplayMode.CLIP, offsetX,
                        offsetY - invadeYOffset, targetWidth, invadeHeight
                    )
                    actionInvadeBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                }
            }
            // Reached both after a fresh build and when the framebuffer already existed.
            return true
        }
        return false
    }


    private var angerRightBaseRender: BaseRender? = null
    private var actionInvadeBaseSurface: VideoBaseSurface? = null

    /**
     * Releases the background, header, name and invade surfaces and the action video through the
     * renderer, then clears their fields. Bars, drop-blood surfaces, the action-name video, the
     * framebuffer and the 3D layer are not touched here.
     */
    private fun releaseSceneSurfaces() {
        if (bgBaseSurface != null) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(bgBaseSurface)
            bgBaseSurface = null
        }
        if (headerBaseSurface != null) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(headerBaseSurface)
            headerBaseSurface = null
        }
        if (actionNameBaseSurface != null) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(actionNameBaseSurface)
            actionNameBaseSurface = null
        }
        if (invadeNameBaseSurface != null) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(invadeNameBaseSurface)
            invadeNameBaseSurface = null
        }
        if (actionInvadeBaseSurface != null) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(actionInvadeBaseSurface)
            actionInvadeBaseSurface = null
        }
    }

    /**
     * Each bar holds two objects, the draw object and the renderer handle, and both are released
     * and cleared. After this, prepare's null-handle checks create new bars.
     */
    private fun releaseBarRenders() {
        haemalLeftRender?.release()
        haemalLeftRender = null
        haemalLeftBaseRender?.release()
        haemalLeftBaseRender = null
        haemalRightRender?.release()
        haemalRightRender = null
        haemalRightBaseRender?.release()
        haemalRightBaseRender = null
        angerLeftRender?.release()
        angerLeftRender = null
        angerLeftBaseRender?.release()
        angerLeftBaseRender = null
        angerRightRender?.release()
        angerRightRender = null
        angerRightBaseRender?.release()
        angerRightBaseRender = null
    }
    /**
     * Destroys the 3D layer before the base class unprepares. Unlike stopVirtualPK, this sends no
     * listener notification.
     */
    override fun unprepare() {
        if (ogreBaseLayer != null) {
            ogreBaseLayer!!.engineSurfaceTextureBaseSurface.destroyOgreBaseLayer(ogreBaseLayer)
            ogreBaseLayer = null
        }

        super.unprepare()
    }

    @Volatile
    private var sharedFlagN = false
    @Volatile
    private var sharedFlagO = false

    /**
     * Queued as an engine task that then runs on the render thread. The old invade surface is
     * released directly. A new one is built only when the framebuffer exists, and it is shown at
     * once.
     */
    fun updateInvadeBitmap(invadeBitmap: Bitmap?) {
        LivingLog.logFormat(TAG, "updateInvadeBitmap invadeBitmap=" + invadeBitmap, Exception("log"))
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                if (invadeNameBaseSurface != null) {
                    invadeNameBaseSurface?.release()
                    invadeNameBaseSurface = null
                }

                if (frameBufferBaseSurface != null) {
                    invadeNameBaseSurface = BitmapBaseSurface()
                    if (invadeNameBaseSurface != null) {
                        invadeNameBaseSurface!!.init(invadeBitmap, true)
                        VideoRenderEngine.baseGlRenderer
                            .addBaseRender(invadeNameBaseSurface, frameBufferBaseSurface, true)

                        invadeNameBaseSurface!!.setViewportOnTarget(
                            frameBufferBaseSurface, BaseRender.DisplayMode.FIT, offsetX,
                            offsetY - invadeYOffset, targetWidth, invadeHeight
                        )
                        invadeNameBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                        invadeNameBaseSurface!!.setVisibleOnTarget(frameBufferBaseSurface, true)

                        // Lifts the action video back above the newly added bitmap, so the video
                        // stays on top as prepare arranged.
                        if (actionInvadeBaseSurface != null) {
                            actionInvadeBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                        }
                    }
                }

            }
        }

    }

    /**
     * Only lays out bars that prepare already created, so calls made before a build change nothing
     * visible.
     */
    fun updateHaemal(
        haemalL: FloatArray,
        haemalR: FloatArray,
        haemalLeftScale: Float,
        haemalRightScale: Float,
        angerL: FloatArray,
        angerR: FloatArray,
        angerLeftScale: Float,
        angerRightScale: Float
    ) {
        LivingLog.logFormat(
            TAG, "updateHaemal haemalL=" + haemalL + " haemalR="
                    + haemalR, Exception("log")
        )
        VideoRenderEngine.runInRenderThread {
            layoutBars(
                haemalL,
                haemalR,
                haemalLeftScale,
                haemalRightScale,
                angerL,
                angerR,
                angerLeftScale,
                angerRightScale
            )
        }
    }

    /**
     * Shows or hides the invade video and bitmap together. Either one may be absent, and nothing
     * happens before the framebuffer exists.
     */
    fun setShowInvadeBitmap(isShow: Boolean) {
        LivingLog.logFormat(TAG, "setShowInvadeBitmap show=" + isShow, Exception("log"))
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                if (frameBufferBaseSurface != null) {
                    actionInvadeBaseSurface?.setVisibleOnTarget(frameBufferBaseSurface,isShow)
                    invadeNameBaseSurface?.setVisibleOnTarget(frameBufferBaseSurface,isShow)
                }
            }
        }

    }

    private var haemalLeftRender: BackgroundBaseRender? = null
    private var haemalLeftBaseRender: BaseRender? = null
    private var haemalRightRender: BackgroundBaseRender? = null
    private var haemalRightBaseRender: BaseRender? = null
    private var angerLeftRender: BackgroundBaseRender? = null
    private var angerLeftBaseRender: BaseRender? = null
    private var angerRightRender: BackgroundBaseRender? = null
    /**
     * Both invade fields take the invade rect: x offsetX, y offsetY-124, full target width, 84
     * pixels tall.
     */
    private var headerBaseSurface: BitmapBaseSurface? = null
    private var invadeNameBaseSurface: BitmapBaseSurface? = null
    private var leftDropBloodBaseSurface: BitmapBaseSurface? = null
    private var leftDropBloodRender: TransparentBaseRender? = null
    private var rightDropBloodBaseSurface: BitmapBaseSurface? = null
    private var rightDropBloodRender: TransparentBaseRender? = null
    private var DropBloodLeftWidth = 0
    private var DropBloodRightWidth = 0
    /**
     * drawDropBloodBitmap writes DropBloodHeight for both sides, so after a call with two bitmaps
     * it holds the right one's height. The left side keeps its own height in DropBloodLeftHeight.
     */
    private var DropBloodHeight = 0
    private var DropBloodLeftHeight = 0

    /**
     * Each bar's width is half the view width times its scale. Left bars are anchored at offsetX
     * and right bars are right-aligned to offsetX+viewWidth. For example, viewWidth 720 and scale
     * 0.8 give (360*0.8).toInt() = 288, so the right bar starts at offsetX+432. The integer
     * halving comes first, so 721 also halves to 360.
     */
    private fun layoutBars(haemalLeftPoints: FloatArray, haemalRightPoints: FloatArray,
                           haemalLeftScale: Float, haemalRightScale: Float,
                           angerLeftPoints: FloatArray, angerRightPoints: FloatArray,
                           angerLeftScale: Float, angerRightScale: Float) {
        // 血条布局
        val haemalLeftWidth = (viewWidth / 2 * haemalLeftScale).toInt()
        val haemalRightWidth = (viewWidth / 2 * haemalRightScale).toInt()
        // Points are updated even when the width makes the bar hidden, so they are current once it
        // reappears.
        if (haemalLeftRender != null && frameBufferBaseSurface != null) {
            haemalLeftRender!!.setPointsAndColors(haemalLeftPoints)
            // A width of zero or less, as from a scale of 0 or a negative scale, hides the bar
            // instead of giving it an empty viewport.
            if (haemalLeftWidth > 0) {
                haemalLeftRender!!.setVisible(true)
                haemalLeftRender!!.setViewport(
                    BaseRender.DisplayMode.FULL,
                    offsetX,
                    offsetY - LINE_YOFFSET,
                    haemalLeftWidth,
                    LINE_HEIGHT
                )
            } else {
                haemalLeftRender!!.setVisible(false)
            }
        }
        if (haemalRightRender != null && frameBufferBaseSurface != null) {
            haemalRightRender!!.setPointsAndColors(haemalRightPoints)
            if (haemalRightWidth > 0) {
                haemalRightRender!!.setVisible(true)
                haemalRightRender!!.setViewport(
                    BaseRender.DisplayMode.FULL,
                    offsetX + viewWidth - haemalRightWidth,
                    offsetY - LINE_YOFFSET, haemalRightWidth, LINE_HEIGHT
                )
            } else {
                haemalRightRender!!.setVisible(false)
            }
        }

        // 愤怒条布局
        val angerLeftWidth = (viewWidth / 2 * angerLeftScale).toInt()
        val angerRightWidth = (viewWidth / 2 * angerRightScale).toInt()
        if (angerLeftRender != null && frameBufferBaseSurface != null) {
            angerLeftRender!!.setPointsAndColors(angerLeftPoints)
            if (angerLeftWidth > 0) {
                angerLeftRender!!.setVisible(true)
                angerLeftRender!!.setViewport(
                    BaseRender.DisplayMode.FULL, offsetX, offsetY - LINE_YOFFSET_ANGER,
                    angerLeftWidth, LINE_HEIGHT_ANGER
                )
            } else {
                angerLeftRender!!.setVisible(false)
            }
        }
        if (angerRightRender != null && frameBufferBaseSurface != null) {
            angerRightRender!!.setPointsAndColors(angerRightPoints)
            if (angerRightWidth > 0) {
                angerRightRender!!.setVisible(true)
                angerRightRender!!.setViewport(
                    BaseRender.DisplayMode.FULL,
                    offsetX + viewWidth - angerRightWidth,
                    offsetY - LINE_YOFFSET_ANGER, angerRightWidth, LINE_HEIGHT_ANGER
                )
            } else {
                angerRightRender!!.setVisible(false)
            }
        }
    }

    /**
     * 停止虚拟Pk动画
     */
    fun stopVirtualPK(isCancelCallBack: Boolean) {
        // Everything scene-related is released on the render thread: the 3D layer, scene surfaces,
        // bars, drop-blood bitmaps and the action-name video. The framebuffer and mPKInfo are left
        // in place.
        LivingLog.logFormat(TAG, "stopVirtualPK isCancelCallBack=$isCancelCallBack", Exception("log"))
        VideoRenderEngine.runInRenderThread {
            if (ogreBaseLayer != null) {
                ogreBaseLayer!!.engineSurfaceTextureBaseSurface.destroyOgreBaseLayer(ogreBaseLayer)
                ogreBaseLayer = null
                // Code -66666 is sent only when a 3D layer existed and the caller asked for it.
                if (isCancelCallBack) {
                    if (mVirtual3DLayerListener != null) {
                        mVirtual3DLayerListener.onNotify(-66666, -1, "")
                    }
                }
            }

            releaseSceneSurfaces()

            releaseBarRenders()
            if (leftDropBloodBaseSurface != null) {
                leftDropBloodBaseSurface!!.release()
                leftDropBloodBaseSurface = null
                leftDropBloodRender = null
            }
            if (rightDropBloodBaseSurface != null) {
                rightDropBloodBaseSurface!!.release()
                rightDropBloodBaseSurface = null
                rightDropBloodRender = null
            }
            if (actionNameVideoSurface != null) {
                actionNameVideoSurface?.release()
                actionNameVideoSurface = null
            }
            // The engine surface is freed only when it has no layers left; otherwise it is kept
            // for reuse.
            recycleEngineSurface()
        }
        // Called outside the render-thread block, right after that block is handed to
        // runInRenderThread.
        VideoRenderEngine.removeWidget(this,true)
    }

    /**
     * Kept across builds so createEngineSurface can reuse it. Only recycleEngineSurface clears it,
     * and only when it is empty.
     */
    private var engineSurfaceTexture: EngineSurfaceTextureBaseSurface? = null

    /**
     * 创建Ogre的Surface 用于渲染画面
     */
    private fun createEngineSurface(mTarget: BaseSurface?): EngineSurfaceTextureBaseSurface? {
        // Returns null and logs when either the engine renderer or the target is missing. prepare
        // then reports code 4096.
        val mBaseEngineRenderer = VideoRenderEngine.getEngineRenderer()
        if (mBaseEngineRenderer == null || mTarget == null) {
            Log.e(TAG, "createPositive3DSurfaceTexture() isLiveMirror:" + liveMirror + ", mBaseEngineRenderer = " + mBaseEngineRenderer, Exception(TAG))
            return null
        }

        // Reuse path: adds the kept surface to the new target without resetting its viewport.
        // prepare sets the viewport right after.
        if (engineSurfaceTexture != null) {
            VideoRenderEngine.baseGlRenderer.addBaseRender(engineSurfaceTexture, mTarget, true)
            return engineSurfaceTexture
        }
        engineSurfaceTexture = EngineSurfaceTextureBaseSurface(targetWidth, targetHeight, mBaseEngineRenderer)
        // A negative init result counts as failure, which leaves the field null so the cleanup
        // below is skipped.
        if (engineSurfaceTexture!!.init(null, null) < 0) {
            engineSurfaceTexture = null
        } else {
            // A null handle from addBaseRender means the surface could not be attached. Control
            // then falls through to the release below.
            if (VideoRenderEngine.baseGlRenderer.addBaseRender(engineSurfaceTexture, mTarget, true) != null) {
                engineSurfaceTexture!!.setViewportOnTarget(
                    mTarget, BaseRender.DisplayMode.FIT, 0, 0,
                    targetWidth, targetHeight
                )
                return engineSurfaceTexture
            }
        }

        // 如果上面的几步有一步没有走通，都要清除掉已经创建的对象
        if (engineSurfaceTexture != null) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(engineSurfaceTexture!!)
            engineSurfaceTexture = null
        }
        return null
    }

    private fun recycleEngineSurface() {
        if (engineSurfaceTexture != null) {
            engineSurfaceTexture = releaseEmptyEngineSurface(engineSurfaceTexture)
        }
    }

    /**
     * Returns null when the surface was released and the same surface otherwise, so the caller
     * assigns the result back to its field.
     */
    private fun releaseEmptyEngineSurface(surface: EngineSurfaceTextureBaseSurface?): EngineSurfaceTextureBaseSurface? {
        var t = surface
        if (t != null && t.layersSize == 0) {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(t)
            t = null
        }
        return t
    }

    /**
     * Pixel sizes in target coordinates. The haemal bar is 27 tall at offsetY-29, and the invade
     * area is 84 tall at offsetY-124, ending at offsetY-40.
     */
    private val LINE_HEIGHT = 27
    private val LINE_YOFFSET = 29
    private val invadeHeight = 84
    private val invadeYOffset = 124
    private val LINE_HEIGHT_ANGER = 8
    private val LINE_YOFFSET_ANGER = 38
    /**
     * The field is set at once, so a later prepare picks it up. An already-built framebuffer is
     * updated on the render thread.
     */
    fun setLiveMirror(isLiveMirror: Boolean) {
        liveMirror = isLiveMirror

        VideoRenderEngine.runInRenderThread {
            mPKInfo?.let { pk->
                if (frameBufferBaseSurface != null) {
                    frameBufferBaseSurface!!.setMirroredOnTarget(pk.targetScreenSurface.surface, liveMirror)
                    frameBufferBaseSurface!!.setMirroredOnTarget(VideoRenderEngine.smallVideoSurface.baseSurface, liveMirror)
                }
            }
        }
    }


    private val DROPBLOOD_DISTANCE = 20  //掉落的距离
    private val DROPBLOOD_OFFSETX = 120  //掉落的x方向距离
    private val DROPBLOOD_OFFSETY = 300  //掉落的y方向距离

    /**
     * Replaces each side on its own: a non-null bitmap rebuilds that side, and a null bitmap
     * removes it. Each bitmap is drawn through a TransparentBaseRender so its alpha can change
     * later.
     */
    fun drawDropBloodBitmap(dropLeftBlood: Bitmap?, dropRightBlood: Bitmap?) {
        if (VideoRenderEngine.baseGlRenderer != null) {
            VideoRenderEngine.runInRenderThread {
                if (leftDropBloodBaseSurface != null) {
                    leftDropBloodBaseSurface?.release()
                    leftDropBloodBaseSurface = null
                    leftDropBloodRender = null
                }
                if (dropLeftBlood != null) {
                    DropBloodLeftWidth = dropLeftBlood.width
                    DropBloodHeight = dropLeftBlood.height
                    DropBloodLeftHeight = dropLeftBlood.height
                    // Centred 120 pixels left of the view centre. For example, offsetX 0,
                    // viewWidth 720 and a 100-wide bitmap give x = 360-120-50 = 190, at y
                    // offsetY+300.
                    val screenX = offsetX + viewWidth / 2 - DROPBLOOD_OFFSETX - DropBloodLeftWidth / 2
                    val screenY = offsetY + DROPBLOOD_OFFSETY
                    leftDropBloodBaseSurface = BitmapBaseSurface()
                    if (leftDropBloodBaseSurface != null) {
                        leftDropBloodBaseSurface!!.init(dropLeftBlood, true)
                    }
                    leftDropBloodRender = TransparentBaseRender()
                    VideoRenderEngine.baseGlRenderer.addBaseRender(
                        leftDropBloodBaseSurface, leftDropBloodRender,
                        frameBufferBaseSurface, true
                    )
                    if (leftDropBloodRender != null) {
                        // Starts fully opaque; updateDropBloodBitmap fades it from here.
                        leftDropBloodRender!!.setAlpha(1.0f)
                    }
                    if (leftDropBloodBaseSurface != null) {
                        leftDropBloodBaseSurface!!.setViewportOnTarget(
                            frameBufferBaseSurface,
                            BaseRender.DisplayMode.FIT,
                            screenX,
                            screenY,
                            DropBloodLeftWidth,
                            DropBloodHeight
                        )
                        leftDropBloodBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                        leftDropBloodBaseSurface!!.setVisibleOnTarget(
                            frameBufferBaseSurface,
                            true
                        )
                    }
                }

                if (rightDropBloodBaseSurface != null) {
                    rightDropBloodBaseSurface?.release()
                    rightDropBloodBaseSurface = null
                    rightDropBloodRender = null
                }
                if (dropRightBlood != null) {
                    DropBloodRightWidth = dropRightBlood.width
                    DropBloodHeight = dropRightBlood.height
                    // Mirror of the left side, 120 pixels right of centre: the same example gives
                    // x = 360+120-50 = 430.
                    val screenX = offsetX + viewWidth / 2 + DROPBLOOD_OFFSETX - DropBloodRightWidth / 2
                    val screenY = offsetY + DROPBLOOD_OFFSETY
                    rightDropBloodBaseSurface = BitmapBaseSurface()
                    if (rightDropBloodBaseSurface != null) {
                        rightDropBloodBaseSurface!!.init(dropRightBlood, true)
                    }
                    rightDropBloodRender = TransparentBaseRender()
                    VideoRenderEngine.baseGlRenderer.addBaseRender(
                        rightDropBloodBaseSurface,
                        rightDropBloodRender, frameBufferBaseSurface, true
                    )
                    if (rightDropBloodRender != null) {
                        rightDropBloodRender!!.setAlpha(1.0f)
                    }
                    if (rightDropBloodBaseSurface != null) {
                        rightDropBloodBaseSurface!!.setViewportOnTarget(
                            frameBufferBaseSurface,
                            BaseRender.DisplayMode.FIT,
                            screenX,
                            screenY,
                            DropBloodRightWidth,
                            DropBloodHeight
                        )
                        rightDropBloodBaseSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                        rightDropBloodBaseSurface!!.setVisibleOnTarget(
                            frameBufferBaseSurface,
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * 更新掉血图片的透明度以及下落位置
     */
    fun updateDropBloodBitmap(leftfactor: Float, rightfactor: Float) {
        if (VideoRenderEngine.baseGlRenderer != null) {
            VideoRenderEngine.runInRenderThread {
                // A side that drawDropBloodBitmap never created, or cleared with null, is skipped.
                // Its size comes from the widths and heights stored there.
                if (leftDropBloodBaseSurface != null && leftDropBloodRender != null) {
                    val dropOffset = (DROPBLOOD_DISTANCE * (1 - leftfactor)).toInt()
                    val screenX = (offsetX + viewWidth / 2 - DROPBLOOD_OFFSETX
                            - DropBloodLeftWidth / 2)
                    val screenY = offsetY + DROPBLOOD_OFFSETY
                    if (leftDropBloodRender != null) {
                        leftDropBloodRender!!.setAlpha(leftfactor)
                    }
                    if (leftDropBloodBaseSurface != null) {
                        leftDropBloodBaseSurface!!.setViewportOnTarget(
                            frameBufferBaseSurface,
                            BaseRender.DisplayMode.FIT,
                            screenX,
                            screenY + dropOffset,
                            DropBloodLeftWidth,
                            DropBloodLeftHeight
                        )
                    }
                }
                if (rightDropBloodBaseSurface != null && rightDropBloodRender != null) {
                    val dropOffset = (DROPBLOOD_DISTANCE * (1 - rightfactor)).toInt()
                    val screenX = ((offsetX + viewWidth / 2) + DROPBLOOD_OFFSETX
                            - DropBloodRightWidth / 2)
                    val screenY = offsetY + DROPBLOOD_OFFSETY
                    if (rightDropBloodRender != null) {
                        rightDropBloodRender!!.setAlpha(rightfactor)
                    }
                    if (rightDropBloodBaseSurface != null) {
                        rightDropBloodBaseSurface!!.setViewportOnTarget(
                            frameBufferBaseSurface,
                            BaseRender.DisplayMode.FIT,
                            screenX,
                            screenY + dropOffset,
                            DropBloodRightWidth,
                            DropBloodHeight
                        )
                    }
                }
            }
        }
    }

    /**
     * stopVirtualPK releases the surface this field holds.
     */
    private var actionNameVideoSurface: VideoBaseSurface? = null

    /**
     * actionName is passed to VideoBaseSurface.init in the same position as a video path. The
     * video's size is read straight after init to place it, and any state change releases it.
     */
    fun showVirtualPKActionName(left: Int, marginX: Int, marginY: Int, actionName: String?) {
        VideoRenderEngine.runInRenderThread {
            if (frameBufferBaseSurface != null) {
                actionNameVideoSurface = VideoBaseSurface()
                actionNameVideoSurface!!.init(actionName, 1, object : VideoBaseSurface.VideoBaseSurfaceListener {
                    override fun onVideoStateChanged(videoBaseSurface: VideoBaseSurface, what: Int, extra: Int) {
                        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(videoBaseSurface)
                    }

                    override fun onFirstFrame() {}
                })
                var screenX = offsetX + marginX
                // The bottom edge lands at offsetY+421+marginY, because the video's own height is
                // subtracted from the top.
                var screenY = offsetY + 421
                screenY -= actionNameVideoSurface!!.surfaceHeight
                screenY += marginY
                // A left value of 0 aligns the video to the view's right edge, inset by marginX.
                // For example, viewWidth 720, width 200 and marginX 20 give x = offsetX+500. Any
                // other value places it at offsetX+marginX.
                if (left == 0) {
                    screenX = offsetX + viewWidth - actionNameVideoSurface!!.surfaceWidth - marginX

                }
                VideoRenderEngine.baseGlRenderer
                    .addBaseRender(actionNameVideoSurface, frameBufferBaseSurface, true)
                actionNameVideoSurface!!.setViewportOnTarget(frameBufferBaseSurface,
                    BaseRender.DisplayMode.FULL, screenX, screenY, actionNameVideoSurface!!.surfaceWidth,
                    actionNameVideoSurface!!.surfaceHeight)
                actionNameVideoSurface!!.setZOrderAtTheTopOfTarget(frameBufferBaseSurface)
                actionNameVideoSurface!!.setVisibleOnTarget(frameBufferBaseSurface, true)
            }
        }
    }


    /**
     * 虚拟PK数据
     *
     * @param backgroundBitmap   背景bitmap
     * @param nameBitmap         Pk动作bitmap
     * @param headerBitmap       PK头像
     * @param invadeBitmap       入侵bitmap
     * @param actionVideoPath    pk动作视频
     * @param leftHaemalPoints   血条数组
     * @param rightHaemalPoints  血条数组
     * @param leftHaemalScale    比例
     * @param rightHaemalScale   比例
     * @param angerLeftPoints    愤怒条 血条数组
     * @param angerRightPoints   愤怒条 血条数组
     * @param angerLeftScale     愤怒条 比例
     * @param angerRightScale    愤怒条 比例
     * @param positionX          显示位置
     * @param positionY
     * @param widthScale         设置宽度的比例
     * @param bottomScale        设置高度
     * @param targetScreenSurface 触摸surface
     */
    class PKInfo(
        var config: String,
        var backgroundBitmap: Bitmap?,
        var nameBitmap: Bitmap?,
        var headerBitmap: Bitmap?,
        var invadeBitmap: Bitmap?,
        var actionVideoPath: String?,
        var leftHaemalPoints: FloatArray?,
        var rightHaemalPoints: FloatArray?,
        var leftHaemalScale: Float,
        var rightHaemalScale: Float,
        var angerLeftPoints: FloatArray?,
        var angerRightPoints: FloatArray?,
        var angerLeftScale: Float,
        var angerRightScale: Float,
        var positionX: Float,
        var positionY: Float,
        var widthScale: Float,
        var bottomScale: Float,
        var targetScreenSurface: TargetScreenSurface
    )


    /**
     * 虚拟PK动画
     *
     * @param backgroundBitmap   背景bitmap
     * @param nameBitmap         Pk动作bitmap
     * @param headerBitmap       PK头像
     * @param invadeBitmap       入侵bitmap
     * @param actionVideoPath    pk动作视频
     * @param leftHaemalPoints   血条数组
     * @param rightHaemalPoints  血条数组
     * @param leftHaemalScale    比例
     * @param rightHaemalScale   比例
     * @param angerLeftPoints    愤怒条 血条数组
     * @param angerRightPoints   愤怒条 血条数组
     * @param angerLeftScale     愤怒条 比例
     * @param angerRightScale    愤怒条 比例
     * @param positionX          显示位置
     * @param positionY
     * @param widthScale         设置宽度的比例
     * @param bottomScale        设置高度
     * @param listener           回调
     * @param targetScreenSurface 触摸surface
     */
    fun showVirtualPK(
        config: String,
        backgroundBitmap: Bitmap?,
        nameBitmap: Bitmap?,
        headerBitmap: Bitmap?,
        invadeBitmap: Bitmap?,
        actionVideoPath: String?,
        leftHaemalPoints: FloatArray?,
        rightHaemalPoints: FloatArray?,
        leftHaemalScale: Float,
        rightHaemalScale: Float,
        angerLeftPoints: FloatArray?,
        angerRightPoints: FloatArray?,
        angerLeftScale: Float,
        angerRightScale: Float,
        positionX: Float,
        positionY: Float,
        widthScale: Float,
        bottomScale: Float,
        listener: IGift3DBaseListener,
        targetScreenSurface: TargetScreenSurface
    ): Boolean {
        LivingLog.logFormat(TAG, "showVirtualPK config=$config", Exception("log"))

        /**
         * An invalid config is reported with code 4096 to the listener already held, because the
         * new listener is stored only afterwards. mPKInfo keeps its previous value in that case.
         */
        if (!MTUtils.isValidString(config)) {
            if (mVirtual3DLayerListener != null) {
                mVirtual3DLayerListener.onNotify(4096, -1, "")
            }
            return false
        }

        /**
         * Stored before the size check, so onTouchEvent can replay this call once the surface has
         * a size.
         */
        mPKInfo = PKInfo(
            config ,  backgroundBitmap ,  nameBitmap ,  headerBitmap ,  invadeBitmap ,  actionVideoPath ,  leftHaemalPoints, rightHaemalPoints,
            leftHaemalScale ,  rightHaemalScale ,  angerLeftPoints ,  angerRightPoints ,  angerLeftScale ,  angerRightScale,  positionX ,
            positionY ,  widthScale ,  bottomScale ,  targetScreenSurface)
        mVirtual3DLayerListener = listener

        /**
         * Nothing is torn down on this path. The existing scene stays until a replay succeeds.
         */
        if (targetScreenSurface.width == 0 || targetScreenSurface.height == 0) {
            LivingLog.writeLog(TAG, "showVirtualPK targetScreenSurface.getWidth() == 0 || targetScreenSurface.getHeight() == 0")
            fullConfigPending = true
            return false
        }
        fullConfigPending = false

        /**
         * The widget is removed first and its framebuffer released, so the addWidget call below
         * triggers a full rebuild in prepare.
         */
        VideoRenderEngine.removeWidget(this,true)

        VideoRenderEngine.runInRenderThread {
            if (frameBufferBaseSurface != null) {
                VideoRenderEngine.baseGlRenderer.releaseBaseSurface(
                    frameBufferBaseSurface
                )
                frameBufferBaseSurface = null
            }

            var screenX = 0
            var screenY = 0
            var width = targetScreenSurface.width
            var height = targetScreenSurface.height
            var isHorizontal = false

            // The same layout rules as changeScreenSize, except that portrait resets the target to
            // 720x1280 here. viewHeight is left for prepare to derive from the background.
            if (width > height) {
                isHorizontal = true
                targetWidth = 1280
                targetHeight = 720

                offsetX = (targetWidth * positionX).toInt()
                offsetY = (targetHeight * (1 - positionY) - targetHeight * bottomScale).toInt()

                viewWidth = (targetWidth * widthScale).toInt()
            } else {
                isHorizontal = false
                targetWidth = 720
                targetHeight = 1280

                offsetX = positionX.toInt()
                offsetY = (targetHeight * (1 - positionY) - targetHeight * bottomScale).toInt()

                viewWidth = targetWidth
            }
            var model = DisplayMode.FULL
            // The ratio comparison and rect fitting match changeScreenSize. For example, a
            // 1080x2400 portrait surface gets the rect (0, 240, 1080, 2160) in FULL mode.
            if (height * 1f / width > targetHeight * 1f / targetWidth) {//高度比较大
                if (!isHorizontal) {
                    screenX = 0
                    height = (width * targetHeight * 1f / targetWidth).toInt()
                    screenY = (targetScreenSurface.height - height) / 2
                } else {
                    width = (height * targetWidth * 1f / targetHeight).toInt()
                    screenX = (targetScreenSurface.width - width) / 2
                    screenY = 0
                }
            } else if (height * 1f / width < targetHeight * 1f / targetWidth) { //手机屏幕高度比较小
                model = DisplayMode.CLIP
                height = targetScreenSurface.height
                screenX = 0
                screenY = 0
            }
            // The offsets, view width and target size set above must already be in place when
            // prepare builds the framebuffer.
            VideoRenderEngine.addWidget(
                this, targetScreenSurface, Rect(
                    screenX, screenY, screenX + width,
                    screenY + height
                ), model
            )
        }
        /**
         * True only means the config and size checks passed. Failure to build the 3D layer is
         * reported later through the listener with code 4096.
         */
        return true
    }

}
