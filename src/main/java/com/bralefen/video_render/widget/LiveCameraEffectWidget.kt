/*
 * Drives a camera live widget's effects, forwarding beauty, flash, zoom, focus and face settings
 * to the container's camera control. It layers optional overlay widgets (FaceU, gesture, game,
 * particle) on top. It re-routes the source surface's GL renders so that an auxiliary bitmap
 * filter, or a three-framebuffer effect chain, sits between the camera and every output surface.
 * Most GL changes are posted to the render thread, and they share state through
 * effectPath/filterType, bitmapSurface and the framebuffer fields. While secondFramebuffer is
 * non-null the chain is active, and getSourceSurface returns it in place of the camera source.
 * EffectsControler then advances the action manager and shader clock on each drawn frame.
 */
package com.bralefen.video_render.widget

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import com.engine.logfile.LogManagerLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.CameraHardRender
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.FaceUFaceInfo
import com.bralefen.video_render.GestureTransferInfo
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.base.BeautyProtectCallback
import com.bralefen.video_render.base.CameraControlCallback
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.camera.BrightnessDetector
import com.bralefen.video_render.widget.ogre.GestureLayer
import com.interf.pcm_cap_interf
import com.welsatix.effect.MTActionManager
import com.welsatix.effect.MTActionTargetListener
import com.welsatix.ogre.base.MTOgreBaseListener
import com.bribenor.BaseEngineRenderer
import com.bribenor.BaseFilterBaseRender
import com.bribenor.BaseGLRenderer
import com.bribenor.BaseGLRenderer.RunOnDraw
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.BitmapBaseSurface
import com.bribenor.FaceUBaseSurface
import com.bribenor.FaceUBaseSurface.FaceUBaseSurfaceListener
import com.bribenor.FramebufferBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.SquareTexturesBaseRender
import com.bribenor.ToffeeFilterBaseRender
import com.bribenor.ToffeeFilterBaseRender.ToffeeFilterInfo
import com.utils.base.BaseAudAnalyse
import com.utils.base.BaseAudAnalyse.aud_analyse_listen
import com.utils.base.BaseAudioEffect
import com.utils.base.BaseAudioEffect.aud_effect_listen
import java.nio.ByteBuffer
import kotlin.math.max

/**
 * isLandscape only seeds liveFlag, the backing field of audioOnly; the other constructor arguments
 * go straight to LiveEffectWidget.
 */
class LiveCameraEffectWidget(isLandscape: Boolean, renderItemInfo: RenderItemInfo, flagOne: Boolean, flagTwo: Boolean, level: Int) :
    LiveEffectWidget(renderItemInfo, flagOne, flagTwo, level) {
    private val logTag = "LiveCameraEffectWidget"
    /**
     * Path of the auxiliary filter bitmap currently applied by setAuxFilter; setAuxFilter skips
     * work when asked for this same path, so bindScreen, stopCamera and startCamera reset it to
     * force a re-apply.
     */
    private var effectPath = ""
    /**
     * Filter code of the active auxiliary filter: 0 when none, otherwise 142 or 204 as mapped by
     * setAuxFilter; renders are rebuilt only when this value changes.
     */
    private var filterType = 0
    /**
     * Last mode passed to changeVirtualLiveMode, compared on the next call to drop repeated
     * requests.
     */
    private var virtualMode = 0
    /**
     * Only written by setBlurState and read by isBeautyProtectOn; nothing else in this class
     * reacts to it.
     */
    private var beautyProtectOn = false
    private var blurOn = false
    /**
     * Backing store for audioOnly, which the init block, showGesture and setAuxFilter read as the
     * landscape flag.
     */
    private var liveFlag = isLandscape
    /**
     * Opened in bindScreen once a source surface exists and released in unprepare.
     */
    private val brightnessDetector = BrightnessDetector()
    var particleWidget : ParticleWidget? = null
    /**
     * First framebuffer of the effect chain (fed by the camera source); non-null only between
     * applyFilterGroup and releaseEffects.
     */
    private var sourceFramebuffer: FramebufferBaseSurface? = null
    /**
     * Time-driven shader render between the first and second framebuffers; EffectsControler pushes
     * the elapsed time into it on each frame.
     */
    private var filterRender: ToffeeFilterBaseRender? = null
    /**
     * Millisecond timestamp taken in applyEffectFilter; the shader clock is measured from here.
     */
    private var startTime = 0L
    /**
     * Middle framebuffer of the effect chain, holding the output of the chosen shader.
     */
    private var effectFramebuffer: FramebufferBaseSurface? = null
    /**
     * Render from effectFramebuffer to secondFramebuffer; applyScale and applyAnchor resize and
     * move the picture only through it.
     */
    private var squareRender: SquareTexturesBaseRender? = null
    /**
     * Last framebuffer of the effect chain; its being non-null is the test used throughout for
     * whether the chain is active.
     */
    private var secondFramebuffer: FramebufferBaseSurface? = null
    /**
     * Script player created by initActionManager from an effect file; it calls back into
     * ActionTargetListener and is ticked by EffectsControler.
     */
    private var actionManager: MTActionManager? = null
    private var norraTroMgr: NorraTroMgr? = null
    private var faceUWidget: FaceUWidget? = null
    /**
     * Mirror flag from the latest showFaceU, used when mFaceuListener fetches face points.
     */
    private var faceMirrored = false
    /**
     * Last value given to setLiveMirror; it is also passed to getGesture and to each new
     * GameWidget.
     */
    private var mirrored = false
    /**
     * Beauty values are cached so bindScreen and setPluginsDownloadFinished can replay setBeauty
     * later.
     */
    private var beautySmooth = 0f
    var cameraEffectListener: LiveCameraEffectWidgetListener? = null
    var giftListener: FaceuGiftListener? = null
    var beautyWhiten = 0f
    var beautyRuddy = 0f
    var beautyEyeSize = 0f
    var beautyFaceSlim = 0f
    var beautyExtra: Map<String, Float>? = null
    /**
     * -1 means setBeauty has not run yet, and both replay sites skip the call in that case.
     */
    var beautyType = -1
    var bitmapSurface: BitmapBaseSurface? = null
    var beautyProtectCallback: BeautyProtectCallback? = null
    /**
     * In landscape the inherited dimensions are swapped, so a 720 by 1280 pair becomes width 1280,
     * height 720.
     */
    init {
        LivingLog.e(logTag, "init isLand=$audioOnly width=$width height=$height")
        if (audioOnly) {
            val w = width
            width = height
            height = w
        }
    }

    /**
     * Reads and writes liveFlag; setActivityRotation stores its isLandscape argument here, which
     * picks the OgreWidget orientation and the small-window dimensions used by setAuxFilter.
     */
    override var audioOnly: Boolean
        get() = liveFlag
        set(isAudioOnly) {
            liveFlag = isAudioOnly
        }

    fun switchCamera(listener: IBaseCameraControl.ISwitchCamemaListener?) {
        cameraControl?.switchCamera(listener)
    }

    /**
     * Caches every value first so a later replay uses the same arguments, then forwards them to
     * the camera control if one exists and posts beautyType into renderItemInfo on the render
     * thread.
     */
    fun setBeauty(smooth: Float, whiten: Float, ruddy: Float, eyeSize: Float, faceSlim: Float, extra : Map<String, Float>?, beautyType : Int) {
        beautySmooth = smooth
        beautyWhiten = whiten
        beautyRuddy = ruddy
        beautyEyeSize = eyeSize
        beautyFaceSlim = faceSlim
        this.beautyExtra = extra
        this.beautyType = beautyType
        cameraControl?.setBeauty(smooth, whiten, ruddy, eyeSize, faceSlim, extra, beautyType)
        VideoRenderEngine.runInRenderThread {
            renderItemInfo.beautyType = beautyType
        }
    }

    /**
     * Stores the flag in the container's render info before forwarding it, so the info and the
     * camera control agree.
     */
    fun setBeautyProtect(isOpenBeautyProtect : Boolean){
        itemContainer?.renderItemInfo?.isOpenBeautyProtect = isOpenBeautyProtect
        cameraControl?.setBeautyProtect(isOpenBeautyProtect)
    }

    fun updateBlurCallback() {
        cameraControl?.updataBlurCallback()
    }

    fun registerBeautyProtectCallback(callback: BeautyProtectCallback){
        this.beautyProtectCallback = callback
    }

    /**
     * Looked up from the item container on every access and may be null, which is why callers here
     * test it or use safe calls.
     */
    val cameraControl: IBaseCameraControl?
        get() = itemContainer.cameraControl

    /**
     * faceMirrored is set at once on the calling thread, while widget replacement happens on the
     * render thread. Any current FaceU widget is removed first, so at most one is added by this
     * method.
     */
    fun showFaceU(path: String, liquifyShader: String, mirror: Boolean, actionMask: Int, targetScreenSurface: TargetScreenSurface, layer: Int) {
        faceMirrored = mirror
        VideoRenderEngine.runInRenderThread {
            if (faceUWidget != null) {
                removeWidget(faceUWidget!!)
            }
            val cameraControl: IBaseCameraControl? = this.cameraControl
            if (cameraControl == null) {
                return@runInRenderThread
            }
            // The action mask is passed through as the flip value only when mirroring, e.g. mirror
            // true with mask 3 gives 3, and mirror false gives 0.
            val flip = if (mirror) actionMask else 0
            cameraControl.setLiquifyShader(liquifyShader)
            faceUWidget = FaceUWidget(getZOrder2(), cameraControl, path, flip, mFaceuListener)
            faceUWidget!!.setLayer(layer)
            addWidget(faceUWidget!!, targetScreenSurface, getVisibleRect(targetScreenSurface), getDisplayMode(targetScreenSurface))
            // Re-applies the stored mirror state so the new FaceU widget's source surface gets the
            // same mirroring as the camera on the small and live surfaces.
            setLiveMirror(targetScreenSurface, mirrored)
        }
    }

    /**
     * After the base layout, the same rectangle and converted display mode are handed to the
     * camera control as its effect viewport.
     */
    override fun layout(targetScreenSurface: TargetScreenSurface, viewLayout: Rect, mode: DisplayMode) {
        super.layout(targetScreenSurface, viewLayout, mode)
        cameraControl?.setEffectSurfaceViewport(VideoRenderEngine.toDisplayMode(mode),
            viewLayout.left, viewLayout.top, viewLayout.width(), viewLayout.height())
    }

    /**
     * Work runs on the render thread; with no FaceU widget, or no camera control, nothing is
     * changed.
     */
    fun dismissFaceU() {
        VideoRenderEngine.runInRenderThread {
            if (faceUWidget == null) {
                return@runInRenderThread
            }
            val cameraControl: IBaseCameraControl = this.cameraControl ?: return@runInRenderThread
            // The liquify shader set by showFaceU is replaced with an empty one before the widget
            // is removed.
            cameraControl.setLiquifyShader("")
            removeWidget(faceUWidget!!)
            faceUWidget = null
        }
    }

    /**
     * The engine listener is added only when the base prepare succeeds; unprepare removes the same
     * listener.
     */
    override fun prepare(): Boolean {
        LivingLog.e(logTag, "create isLand=$audioOnly  $renderItemInfo")
        val b = super.prepare()
        if (b) {
            val engineRenderer: BaseEngineRenderer? = VideoRenderEngine.getEngineRenderer()
            engineRenderer?.addListener(ogreListener)
        }
        return b
    }

    /**
     * Takes the cached filter path and code, then clears both fields, so setAuxFilter sees a
     * changed path and a changed code and rebuilds the filter for this screen.
     */
    override fun bindScreen(targetScreenSurface: TargetScreenSurface) {
        val effectPath = effectPath
        this.effectPath = ""
        val filterType = filterType
        this.filterType = 0
        var type = -1
        // Reverses setAuxFilter's mapping: 204 becomes type 1, 142 becomes type 0, anything else
        // -1; setAuxFilter then maps 1 back to 204 and 0 back to 142.
        if (filterType != 0) {
            type = if (filterType == 204) 1 else if (filterType == 142) 0 else -1
        }
        // Replays cached beauty values on the new screen if setBeauty ever ran.
        if(beautyType != -1){
            setBeauty(beautySmooth, beautyWhiten, beautyRuddy, beautyEyeSize, beautyFaceSlim, beautyExtra, beautyType)
        }
        setAuxFilter(effectPath, type, targetScreenSurface)
        super.bindScreen(targetScreenSurface)
        val sourceSurface = getSourceSurface()
        // The brightness detector needs a source surface; without one it stays closed.
        if(sourceSurface != null){
            brightnessDetector.openBrightnessDetector(sourceSurface, cameraControl, targetScreenSurface)
        }
    }

    /**
     * Gesture widgets, the engine listener, the brightness detector and the camera are torn down
     * before the base class unprepares.
     */
    override fun unprepare() {
        closeGesture()
        val engineRenderer: BaseEngineRenderer? = VideoRenderEngine.getEngineRenderer()
        engineRenderer?.removeListener(ogreListener)
        brightnessDetector.release()
        stopCamera()
        super.unprepare()
    }

    /**
     * Answer for ogreListener's gesture query; null when no camera control is present, and the
     * current mirror flag is passed through.
     */
    private val gestureName: String? get() {
        val cameraControl: IBaseCameraControl = this.cameraControl ?: return null
        return cameraControl.getGesture(mirrored)
    }

    /**
     * Answer for ogreListener's face query; empty when no camera control is present.
     */
    private val faceUInstruction: String get() {
        val cameraControl: IBaseCameraControl = this.cameraControl ?: return ""
        return cameraControl.fuface
    }

    /**
     * Created by showGesture and destroyed by closeGesture.
     */
    var gestureLayer //手势图片
            : GestureLayer? = null
    /**
     * Added once per showGesture/closeGesture cycle; later calls only update its layer.
     */
    var ogreWidget //手势渲染
            : OgreWidget? = null

    /**
     * Creates the OgreWidget once, mirrored on both axes and oriented from audioOnly, and attaches
     * a GestureLayer to it on the render thread. Repeat calls only change the layer. Without a
     * camera control it logs and returns without creating anything.
     */
    fun showGesture(screen: TargetScreenSurface, layer: Int) {
        LivingLog.e(logTag, "showGesture $screen $layer")
        val cameraControl: IBaseCameraControl? = this.cameraControl
        if (cameraControl == null) {
            Log.e(logTag, "showGesture cameraControl == null")
            return
        }
        if (ogreWidget == null) {
            val type = if (audioOnly) OgreWidget.Type.LANDSCAPE else OgreWidget.Type.PORTRAIT
            ogreWidget = OgreWidget(getZOrder2(), type)
            ogreWidget?.setLayer(layer)
            ogreWidget?.setMirrorX(true)
            ogreWidget?.setMirrorY(true)
            addWidget(ogreWidget!!, screen)
        }
        ogreWidget?.setLayer(layer)
        if (gestureLayer == null) {
            gestureLayer = GestureLayer(cameraControl)
            VideoRenderEngine.runInRenderThread { gestureLayer!!.attachToWidget(ogreWidget!!) }
        }
    }

    /**
     * Ensures the gesture widgets exist, then adds the resource list to gestureLayer on the render
     * thread; it relies on showGesture having created gestureLayer.
     */
    fun showGestureInfos(list: List<GestureTransferInfo>, screen: TargetScreenSurface, layer: Int) {
        LivingLog.e(logTag, "showGesture $list $screen $layer")
        showGesture(screen, layer)
        VideoRenderEngine.runInRenderThread { gestureLayer!!.addResources(list) }
    }

    /**
     * The gesture layer is destroyed before the widget it was attached to is removed, and
     * ogreWidget is cleared in either case.
     */
    fun closeGesture() {
        LivingLog.e(logTag, "closeGesture")
        if (gestureLayer != null) {
            gestureLayer?.destroy()
            gestureLayer = null
        }
        if (ogreWidget != null) {
            removeWidget(ogreWidget!!, true)
        }
        ogreWidget = null
    }

    /**
     * Mutes through the base class, then re-attaches the widget to the surface of every screen on
     * the render thread, passing the inverse of netOnly as the second argument.
     */
    fun muteLocalVideoStream(netOnly: Boolean, listener: Boolean) {
        super.muteLocalVideo(listener)
        VideoRenderEngine.runInRenderThread {
            for (screenSurface in VideoRenderEngine.screenSurfaces) {
                attachSurface(screenSurface.surface, !netOnly, true)
            }
        }
    }

    /**
     * Returns false only for a null path. Any other path is handled on the render thread and true
     * comes back before that work runs, so true does not mean the filter was applied. An empty
     * path removes the filter; a file path decodes a bitmap and blends it into the source's
     * renders.
     */
    fun setAuxFilter(path: String?, type: Int, targetScreenSurface: TargetScreenSurface): Boolean {
        LivingLog.e(logTag, "setAuxFilter $path --  $type  --  $targetScreenSurface")
        if (path == null) {
            return false
        }
        VideoRenderEngine.runInRenderThread {
            // Maps the caller's type to a filter code: 0 gives 142, 1 gives 204, anything else
            // gives 0.
            val type2 = if (type == 0) 142 else if (type == 1) 204 else 0
            // Asking for the path already applied does nothing; bindScreen and the camera start
            // and stop methods clear effectPath to get past this check.
            if (path.compareTo(effectPath) == 0) {
                return@runInRenderThread
            }
            val source = getSourceSurface() ?: return@runInRenderThread
            val target = sourceFramebuffer
            // When the effect chain exists, only the camera-to-first-framebuffer render is
            // rebuilt; otherwise the camera's renders to the screen, live and small-window
            // surfaces are rebuilt.
            if (target != null) {
                val baseRender = source.getTargetRender(target)
                var mode =
                    BaseRender.DisplayMode.CLIP
                var x = 0
                var y = 0
                var vpWidth = 0
                var vpHeight = 0
                // The existing render's display mode and viewport are read before it is released
                // so the replacement render can be given the same placement.
                if (baseRender != null) {
                    mode = baseRender.displayMode
                    x = baseRender.viewportX
                    y = baseRender.viewportY
                    vpWidth = baseRender.viewportWidth
                    vpHeight = baseRender.viewportHeight
                }
                // Removing the filter: the render is replaced by a plain source-to-target one, the
                // bitmap surface is freed and both filter fields return to their empty state.
                if (TextUtils.isEmpty(path)) {
                    if (baseRender != null) {
                        baseRender.release()
                        VideoRenderEngine.baseGlRenderer.addBaseRender(
                            source, target as BaseSurface, false)
                        source.setViewportOnTarget(
                            target as BaseSurface, mode, x, y, vpWidth, vpHeight)
                    }
                    if (bitmapSurface != null) {
                        VideoRenderEngine.baseGlRenderer
                            .releaseBaseSurface(bitmapSurface as BaseSurface)
                        bitmapSurface = null
                    }
                    filterType = 0
                    effectPath = ""
                    // After renders are replaced, each of the three surfaces runs processZorder
                    // again.
                    targetScreenSurface.processZorder()
                    VideoRenderEngine.liveSurface.processZorder()
                    VideoRenderEngine.smallVideoSurface.processZorder()
                } else {
                    // If the file cannot be decoded, nothing changes, so the previous filter and
                    // effectPath stay in place.
                    val b = BitmapFactory.decodeFile(path)
                    if (b == null || b.isRecycled) {
                        return@runInRenderThread
                    }
                    effectPath = path
                    // The bitmap surface is reused when present, so switching between two images
                    // of the same type only swaps the bitmap.
                    if (bitmapSurface != null) {
                        bitmapSurface!!.setBitmap(b, true)
                    } else {
                        bitmapSurface = BitmapBaseSurface()
                        bitmapSurface!!.init(b, true)
                    }
                    // Renders are rebuilt only when the filter code changes; for example, going
                    // from one type 0 image to another keeps code 142 and skips this block.
                    if (filterType != type2) {
                        filterType = type2
                        // The camera source is the first input and the filter bitmap the second;
                        // the BaseFilterBaseRender for the code combines them.
                        val surfaces: Array<SourceBaseSurface?> = arrayOf(source, bitmapSurface)
                        if (baseRender != null) {
                            baseRender.release()
                            VideoRenderEngine.baseGlRenderer.addBaseRender(
                                surfaces,
                                BaseFilterBaseRender(filterType),
                                target as BaseSurface, false)
                            source.setViewportOnTarget(
                                target as BaseSurface, mode, x, y, vpWidth, vpHeight)
                        }
                        targetScreenSurface.processZorder()
                        VideoRenderEngine.liveSurface.processZorder()
                        VideoRenderEngine.smallVideoSurface.processZorder()
                    }
                }
            } else {
                // Without a surface on the target screen nothing is changed, including effectPath.
                val baseSurface = targetScreenSurface.surface
                if (baseSurface == null) {
                    return@runInRenderThread
                }
                val baseRender = source.getTargetRender(baseSurface)
                var mode =
                    BaseRender.DisplayMode.CLIP
                var x = 0
                var y = 0
                var vpWidth = 0
                var vpHeight = 0
                if (baseRender != null) {
                    mode = baseRender.displayMode
                    x = baseRender.viewportX
                    y = baseRender.viewportY
                    vpWidth = baseRender.viewportWidth
                    vpHeight = baseRender.viewportHeight
                }
                LivingLog.e(logTag, "setAuxFilter viewportWidth=$vpWidth viewportHeight=$vpHeight screenBaseRender=$baseRender")
                // The camera's renders to the live surface and the small window are looked up too,
                // so the filter reaches every output that currently shows the camera.
                val smallWindow = VideoRenderEngine.smallVideoSurface.baseSurface
                val localSurface = VideoRenderEngine.liveSurface.baseSurface
                val localSurfaceRender = source.getTargetRender(localSurface)
                val smallRender = source.getTargetRender(smallWindow)
                if (TextUtils.isEmpty(path)) {
                    if (baseRender != null) {
                        baseRender.release()
                        VideoRenderEngine.baseGlRenderer.addBaseRender(
                            source, baseSurface, false)
                        source.setViewportOnTarget(baseSurface, mode, x, y, vpWidth, vpHeight)
                        source.setVisibleOnTarget(baseSurface, source.isSurfaceVisible(baseSurface))
                    }
                    // The live surface's viewport is not restored from the old render; it is reset
                    // to CLIP over the full video size.
                    if (localSurfaceRender != null) {
                        localSurfaceRender.release()
                        VideoRenderEngine.baseGlRenderer.addBaseRender(
                            source, localSurface, false)
                        source.setViewportOnTarget(localSurface, BaseRender.DisplayMode.CLIP, 0, 0,
                            VideoRenderEngine.videoWidth, VideoRenderEngine.videoHeight)
                        source.setVisibleOnTarget(localSurface, source.isSurfaceVisible(localSurface))
                    }
                    // The small window is reset to FULL with the live dimensions for the inverse
                    // of audioOnly, not to its previous viewport.
                    if (smallRender != null) {
                        smallRender.release()
                        VideoRenderEngine.baseGlRenderer.addBaseRender(
                            source, smallWindow, false)
                        source.setViewportOnTarget(smallWindow, BaseRender.DisplayMode.FULL,
                            0, 0, VideoRenderEngine.getLiveDimension(!audioOnly), VideoRenderEngine.getOtherLiveDimension(
                                !audioOnly))
                        source.setVisibleOnTarget(smallWindow, source.isSurfaceVisible(smallWindow))
                    }
                    if (bitmapSurface != null) {
                        VideoRenderEngine.baseGlRenderer
                            .releaseBaseSurface(bitmapSurface as BaseSurface)
                        bitmapSurface = null
                    }
                    filterType = 0
                    effectPath = ""
                    targetScreenSurface.processZorder()
                    VideoRenderEngine.liveSurface.processZorder()
                    VideoRenderEngine.smallVideoSurface.processZorder()
                } else {
                    // Same decode-and-reuse steps as the framebuffer branch; a failed decode
                    // leaves everything as it was.
                    val b = BitmapFactory.decodeFile(path)
                    if (b == null || b.isRecycled) {
                        return@runInRenderThread
                    }
                    effectPath = path
                    if (bitmapSurface != null) {
                        bitmapSurface!!.setBitmap(b, true)
                    } else {
                        bitmapSurface = BitmapBaseSurface()
                        bitmapSurface!!.init(b, true)
                    }
                    // As in the framebuffer branch, unchanged filter codes keep the current
                    // renders and only the bitmap differs.
                    if (filterType != type2) {
                        filterType = type2
                        val surfaces: Array<SourceBaseSurface?> = arrayOf(source, bitmapSurface)
                        if (baseRender != null) {
                            baseRender.release()
                            VideoRenderEngine.baseGlRenderer.addBaseRender(
                                surfaces,
                                BaseFilterBaseRender(filterType),
                                baseSurface, false)
                            source.setViewportOnTarget(baseSurface, mode, x, y, vpWidth, vpHeight)
                            source.setVisibleOnTarget(baseSurface, source.isSurfaceVisible(baseSurface))
                        }
                        if (localSurfaceRender != null) {
                            localSurfaceRender.release()
                            VideoRenderEngine.baseGlRenderer.addBaseRender(
                                surfaces,
                                BaseFilterBaseRender(filterType),
                                localSurface, false)
                            source.setViewportOnTarget(localSurface, BaseRender.DisplayMode.CLIP, 0, 0,
                                VideoRenderEngine.videoWidth, VideoRenderEngine.videoHeight)
                            source.setVisibleOnTarget(localSurface, source.isSurfaceVisible(localSurface))
                        }
                        if (smallRender != null) {
                            smallRender.release()
                            VideoRenderEngine.baseGlRenderer.addBaseRender(
                                surfaces,
                                BaseFilterBaseRender(filterType),
                                smallWindow, false)
                            source.setViewportOnTarget(smallWindow, BaseRender.DisplayMode.FULL,
                                0, 0, VideoRenderEngine.getLiveDimension(!audioOnly), VideoRenderEngine.getOtherLiveDimension(
                                    !audioOnly))
                            source.setVisibleOnTarget(smallWindow, source.isSurfaceVisible(smallWindow))
                        }
                        targetScreenSurface.processZorder()
                        VideoRenderEngine.liveSurface.processZorder()
                        VideoRenderEngine.smallVideoSurface.processZorder()
                    }
                }
            }
        }
        return true
    }

    /**
     * Clears the cached filter so the next setAuxFilter call re-applies it on the restarted
     * camera.
     */
    fun stopCamera() {
        itemContainer.stopCamera()
        filterType = 0
        effectPath = ""
    }

    /**
     * Starts the container camera with argument 0 and clears the cached filter, the same as
     * stopCamera.
     */
    fun startCamera() {
        itemContainer.start(0)
        filterType = 0
        effectPath = ""
    }

    /**
     * Returns false only when the mode equals the last one requested. Otherwise virtualMode is
     * updated at once, and the render thread asks the container to switch. When the switch
     * succeeds, renderItemInfo is replaced by the container's info, if the container has one.
     */
    fun changeVirtualLiveMode(isOpenVirtualMode: Int): Boolean {
        if (virtualMode == isOpenVirtualMode) {
            return false
        }
        virtualMode = isOpenVirtualMode
        val booleans = booleanArrayOf(false)
        VideoRenderEngine.runInRenderThread {
            booleans[0] = itemContainer.changeVirtualLiveMode(isOpenVirtualMode)
            if (booleans[0]) {
                virtualMode = isOpenVirtualMode
                val infoTmp = itemContainer.renderItemInfo
                if (infoTmp != null) {
                    renderItemInfo = infoTmp
                }
            }
        }
        return true
    }

    /**
     * The flag is stored on the calling thread; an engine task then posts the render-thread work
     * that mirrors the camera, FaceU and game sources on the small window and the live surface.
     */
    fun setLiveMirror(target: TargetScreenSurface, mirror: Boolean) {
        mirrored = mirror
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                val source = getSourceSurface() ?: return@runInRenderThread
                val smallWindow: BaseSurface? = VideoRenderEngine.smallVideoSurface.baseSurface
                val localSurface: BaseSurface? = VideoRenderEngine.liveSurface.baseSurface
                source.setMirroredOnTarget(smallWindow, mirrored)
                source.setMirroredOnTarget(localSurface, mirrored)
                if (faceUWidget != null) {
                    val srcSurface = faceUWidget!!.getSourceSurface()
                    srcSurface?.setMirroredOnTarget(smallWindow, mirrored)
                }
                if (faceUWidget != null) {
                    val srcSurface = faceUWidget!!.getSourceSurface()
                    srcSurface?.setMirroredOnTarget(localSurface, mirrored)
                }
                if (gameWidget != null) {
                    val srcSurface = gameWidget!!.getSourceSurface()
                    srcSurface?.setMirroredOnTarget(smallWindow, mirrored)
                }
                if (gameWidget != null) {
                    val srcSurface = gameWidget!!.getSourceSurface()
                    srcSurface?.setMirroredOnTarget(localSurface, mirrored)
                }
            }
        }
    }

    /**
     * Reports a front camera when no camera control exists.
     */
    val isFrontCamera: Boolean get() {
        return cameraControl?.isFrontCamera ?: true
    }

    /**
     * Errors are handled by the base class first, then passed to the external listener with the
     * same type and payload.
     */
    override fun onByteEffectError(type: Int, obj: Any?) {
        super.onByteEffectError(type, obj)
        cameraEffectListener?.onEvent(type, obj)
    }


    /**
     * Updates audioOnly from the orientation but, unlike the init block, does not swap width and
     * height.
     */
    fun setActivityRotation(isLandscape: Boolean, rotation: Int) {
        LivingLog.e(logTag, "setActivityRotation land=$isLandscape rotation=$rotation")
        this.audioOnly = isLandscape
        cameraControl?.setActivityRotation(rotation)
    }

    /**
     * Flash and zoom queries report unsupported, or zero, when no camera control is present.
     */
    val isSupportFlash: Boolean get() {
        val cameraControl: IBaseCameraControl = this.cameraControl ?: return false
        return cameraControl.isSupportFlash
    }

    fun turnOnFlash() {
        cameraControl?.turnOnFlash()
    }

    fun turnOffFlash() {
        cameraControl?.turnOffFlash()
    }

    val isZoomSupported: Boolean get() {
        val cameraControl: IBaseCameraControl = this.cameraControl ?: return false
        return cameraControl.isZoomSupported
    }

    val maxZoom: Int get() {
        return cameraControl?.maxZoom ?: 0
    }

    val zoom: Int get() = cameraControl?.zoom ?: 0

    /**
     * Returns false without a camera control; otherwise it returns the camera control's own
     * result.
     */
    fun setZoom(max: Int): Boolean {
        val cameraControl: IBaseCameraControl = this.cameraControl ?: return false
        return cameraControl.setZoom(max)
    }

    /**
     * Shifts the touch point to make up for the preview's aspect ratio differing from the visible
     * rectangle, then sends it with the visible size. Preview sizes are swapped when needConvert
     * is false.
     */
    fun setFocusTouch(targetScreenSurface: TargetScreenSurface, x: Int, y: Int, needConvert: Boolean) {
        val cameraControl: IBaseCameraControl = this.cameraControl ?: return
        var w = cameraControl.cameraPreviewWidth;
        var h = cameraControl.cameraPreviewHeight;
        if(!needConvert){
            w = cameraControl.cameraPreviewHeight;
            h = cameraControl.cameraPreviewWidth;
        }
        val visibleRect = getVisibleRect(targetScreenSurface)
        val visibleHeight = visibleRect.height()
        val visibleWidth = visibleRect.width()
        // Zero sizes leave before the divisions below, which would otherwise divide by zero.
        if (visibleHeight == 0 || visibleWidth == 0) {
            return
        }
        if (h == 0 || w == 0) {
            return
        }
        // Both ratios use integer division, so for example 1000 / 540 gives 1, and only the larger
        // ratio chooses the branch.
        val widthRatio = w / visibleWidth
        val heightRatio = h / visibleHeight
        var dx = 0
        var dy = 0
        // Example: preview 1920x1080 and visible 540x1080 give widthRatio 3 and heightRatio 1, so
        // dx = (540 - 1080*1920/1080)/2 = -690.
        if (widthRatio > heightRatio) {
            dx = ((visibleWidth - visibleHeight * w.toFloat() / h.toFloat()).toInt() / 2.0).toInt()
        } else {
            // Worked example: preview 720x1280, visible 540x1080. widthRatio = heightRatio = 1, so dy = (1080 -
            // 540*1280/720)/2 = (1080 - 960)/2 = 60, and the touch y is shifted by 60.
            dy = ((visibleHeight - visibleWidth * h.toFloat() / w.toFloat()).toInt() / 2.0).toInt()
        }
        cameraControl.setFocusTouch(x + dx, y + dy, visibleWidth, visibleHeight)
    }

    /**
     * One reusable slot handed to getFacePointF, filled lazily on first use.
     */
    private val faceInfoArray = arrayOfNulls<FaceUBaseSurface.FaceUFaceInfo>(1)
    /**
     * Returns whether the camera control produced face points. When it did and faceInfo is given,
     * detection size, points, camera side and the five action flags are copied into a fresh
     * FaceAction. Passing null only probes for a face.
     */
    fun fillFaceInfo(faceInfo: FaceUFaceInfo?, mirror: Boolean): Boolean {
        val cameraControl: IBaseCameraControl = this.cameraControl ?: return false
        if (faceInfoArray[0] == null) {
            faceInfoArray[0] = FaceUBaseSurface.FaceUFaceInfo()
        }
        if (cameraControl.getFacePointF(faceInfoArray, mirror)) {
            if (faceInfo != null) {
                faceInfo.mFaceDetHeight = faceInfoArray[0]!!.mFaceDetHeight
                faceInfo.mFaceDetWidth = faceInfoArray[0]!!.mFaceDetWidth
                faceInfo.mFacePoints = faceInfoArray[0]!!.mFacePoints
                faceInfo.mFrontCamera = faceInfoArray[0]!!.mFrontCamera
                faceInfo.faceAction = FaceUFaceInfo.FaceAction()
                faceInfo.faceAction!!.isMouthOpen = faceInfoArray[0]!!.mOpenMouth
                faceInfo.faceAction!!.isHeadLR = faceInfoArray[0]!!.isHeadLR
                faceInfo.faceAction!!.isHeadUD = faceInfoArray[0]!!.isHeadUD
                faceInfo.faceAction!!.isEyeBlink = faceInfoArray[0]!!.isEyeBlink
                faceInfo.faceAction!!.isEyebrowUp = faceInfoArray[0]!!.isEyebrowUp
            }
            return true
        }
        return false
    }

    /**
     * The field is updated before the base class and the container receive the same info.
     */
    override fun updateLive(info: RenderItemInfo) {
        this.renderItemInfo = info
        super.updateLive(info)
        itemContainer.setRenderInfo(info)
    }

    /**
     * Blur start and stop events become beauty-protect start and stop callbacks.
     */
    override fun onBlurStarted() {
        beautyProtectCallback?.onProtectStart()
    }

    override fun onBlurStoped() {
        beautyProtectCallback?.onProtectStop()
    }

    /**
     * The activity is passed to the base class first and then to the camera control, if present.
     */
    override fun setActivity2(activity: Activity) {
        super.setActivity2(activity)
        cameraControl?.setActivity(activity)
    }
    /**
     * Handles FaceU state changes and supplies face data to the FaceU surface.
     */
    private val mFaceuListener: FaceUBaseSurfaceListener = object : FaceUBaseSurfaceListener {
        override fun onFaceUStateChanged(surface: FaceUBaseSurface?, state: Int, code: Int) {
            // Any nonzero state removes the current FaceU widget; state 0 leaves it in place.
            if (state != 0 && faceUWidget != null) {
                removeWidget(faceUWidget!!)
                faceUWidget = null
            }
            // State 0 starts the gift; -1 and every other nonzero state end it and log the code.
            when (state) {
                -1 -> {
                    giftListener?.onGiftEnd()
                    LogManagerLite.getInstance().log("FaceU show error=$code")
                }
                0 -> giftListener?.onGiftStart()
                else -> {
                    giftListener?.onGiftEnd()
                    LogManagerLite.getInstance().log("FaceU show error=$code")
                }
            }
        }

        // No instructions are supplied; null is returned for every name.
        override fun onGetFaceUInstructions(name: String?): String? {
            return null
        }

        // Returns 0 when face points were written into infos, using the mirror flag from
        // showFaceU. It returns -1 for null infos, a missing camera control or a failed lookup.
        override fun onGetFaceInfo(infos: Array<FaceUBaseSurface.FaceUFaceInfo?>?): Int {
            if (infos != null) {
                val control = cameraControl
                if (control != null) {
                    return if (control.getFacePointF(infos, faceMirrored)) {
                        0
                    } else {
                        -1
                    }
                }
            }
            return -1
        }
    }
    /**
     * Answers engine queries for this widget.
     */
    private val ogreListener: MTOgreBaseListener = object : MTOgreBaseListener {
        override fun onRequireMessage(msg: String, key: Int): String? {
            // Key 20480 returns the gesture name, which may be null. Key 1073774592 returns the
            // face instruction. Any other key gets an empty string.
            return if (key == 20480) ( gestureName ) else if (key == 1073774592) ( faceUInstruction ) else ""
        }

        // Notifications are ignored and acknowledged with 0.
        override fun onNotify(type: Int, i: Int, desc: String): Int {
            return 0
        }
    }

    /**
     * Detection and tracking go through the same setFaceFind call with different constants.
     */
    fun enableFaceDetect(enable : Boolean) {
        cameraControl?.setFaceFind(65536, enable)
    }

    fun enableFaceTrack(enable : Boolean) {
        cameraControl?.setFaceFind(1048576, enable)
    }

    /**
     * Held so setLiveMirror can mirror its source surface and closeGame can remove it.
     */
    var gameWidget: GameWidget? = null
    fun openGame(
        screen: TargetScreenSurface,
        layout: Rect,
        displayMode: DisplayMode,
        outlineEnable: Int,
        color: Int,
        layer: Int
    ): GameWidget {
        // An already open game widget is returned as is, and this call's layout, colour and layer
        // are ignored.
        if (gameWidget != null) {
            return gameWidget!!
        }
        gameWidget = GameWidget(getZOrder2(), mirrored, outlineEnable, color)
        gameWidget!!.setLayer(layer)
        addWidget(gameWidget!!, screen, layout, displayMode)
        // Applies the current mirror state to the new game widget's source surface.
        setLiveMirror(screen, mirrored)
        return gameWidget!!
    }

    fun closeGame() {
        if (gameWidget != null) {
            removeWidget(gameWidget!!, true)
            gameWidget = null
        }
    }

    fun setFilter(type: Int, path: String, value: Float) {
        cameraControl?.setFilter(type, path, value)
    }

    fun isBlurOn(): Boolean {
        return blurOn
    }

    fun isBeautyProtectOn(): Boolean {
        return beautyProtectOn
    }

    /**
     * Returns early when both flags are unchanged; otherwise it only stores them, and needRelive
     * is not read.
     */
    fun setBlurState(isOpenBeautyProtect : Boolean, blurOn : Boolean, needRelive : Boolean) {
        if(beautyProtectOn == isOpenBeautyProtect && this.blurOn == blurOn) return
        this.beautyProtectOn = isOpenBeautyProtect
        this.blurOn = blurOn
    }

    /**
     * Preview sizes read as 0 when no camera control exists.
     */
    fun getCameraPreviewWidth():Int = cameraControl?.cameraPreviewWidth?:0
    fun getCameraPreviewHeight():Int = cameraControl?.cameraPreviewHeight?:0

    /**
     * The listener lives on the detector, so it applies whenever bindScreen opens the detector;
     * null clears it.
     */
    fun setBrightnessListener(listener : BrightnessListener?){
        brightnessDetector.listener = listener
    }

    fun enableEcoMode(enable : Boolean){
        cameraControl?.enableEcoMode(enable)
    }

    /**
     * Any previous particle widget is removed first, so at most one is shown.
     */
    fun showParticle(url : String, emitterX : Int, layer : Int, screen : TargetScreenSurface){
        hideParticle()
        particleWidget = ParticleWidget(url, emitterX)
        particleWidget!!.setLayer(layer)
        particleWidget?.let { addWidget(it, screen) }
    }

    /**
     * Removes and forgets the particle widget when one exists; otherwise it does nothing.
     */
    fun hideParticle(){
        particleWidget?.run {
            removeWidget(this, true)
            particleWidget = null
        }
    }

    fun setAwLighting(enable: Boolean) {
        cameraControl?.setAwLighting(enable)
    }

    fun setAwLightingLevel(progress: Float) {
        cameraControl?.setAwLightingLevel(progress)
    }

    /**
     * These effect calls reach the camera control on the render thread, not on the caller's
     * thread.
     */
    fun openEffect(path: String){
        VideoRenderEngine.runInRenderThread {
            cameraControl?.openEffect(path)
        }
    }

    fun setEffectViewLayout(x : Int, y : Int, w : Int, h : Int){
        VideoRenderEngine.runInRenderThread {
            cameraControl?.setEffectViewLayout(x, y, w, h)
        }
    }

    fun dispatchTouchEvent(event : MotionEvent){
        VideoRenderEngine.runInRenderThread {
            cameraControl?.onTouchEvent(event)
        }
    }

    /**
     * Builds the framebuffer effect chain on the GL work thread, or, if the chain already exists,
     * only restarts the action manager with the new effect file. The camera feeds fbo0, then a
     * shader draws fbo0 into fbo1, and squareRender scales fbo1 into fbo2. Every output that
     * showed the camera then shows fbo2.
     */
    fun applyFilterGroup(effectName: String?, screen: TargetScreenSurface) {
        val runnable = Runnable {
            // Called before secondFramebuffer exists, so this returns the base class's camera
            // source, not the chain.
            val srcSurface = getSourceSurface() ?: return@Runnable
            if (secondFramebuffer != null) {
                initActionManager(effectName)
                return@Runnable
            }
            // Shared vertex shader: passes the position through and hands the texture coordinate's
            // xy to the fragment stage.
            val vertexShader = "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = aPosition;\n" +
                    "    textureCoordinate = aTextureCoord.xy;\n" +
                    "}"
            // Each entry holds a name, the shared vertex shader and a fragment shader;
            // applyEffectFilter picks entries by name. This one blurs toward a moving centre with
            // 21 samples and blends in a vertical colour mask, with strength following a sine of
            // the time uniform.
            effectList.add(ToffeeFilterInfo("空间隧道",
                vertexShader, "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "const float STRENGTH = 0.6;\n" +
                        "const float PI = 3.141592653589793;\n" +
                        "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
                        "    return change * time / duration + begin;\n" +
                        "}\n" +
                        "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                        "    if (time == 0.0)\n" +
                        "        return begin;\n" +
                        "    else if (time == duration)\n" +
                        "        return begin + change;\n" +
                        "    time = time / (duration / 2.0);\n" +
                        "    if (time < 1.0)\n" +
                        "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
                        "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
                        "}\n" +
                        "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                        "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
                        "}\n" +
                        "float random(in vec3 scale, in float seed) {\n" +
                        "     return fract(sin(iGlobalTime) * 43758.5453);\n" +
                        "}\n" +
                        "vec3 crossFade(in vec2 uv) {\n" +
                        "    return texture2D(inputImageTexture, uv).rgb;\n" +
                        "}\n" +
                        "vec4 getMask(vec2 uv) {\n" +
                        "    vec4 color3 = vec4(1., 1., 1., 1.);\n" +
                        "    vec4 color2 = vec4(.64, .9, 1., 1.);\n" +
                        "    vec4 color1 = vec4(.76, .58, 1., 1.);\n" +
                        "    vec4 retColor;\n" +
                        "    if(uv.y<.5){\n" +
                        "        retColor =  mix(color1, color2, uv.y * 2.);\n" +
                        "    } else {\n" +
                        "        retColor =  mix(color2, color3, (uv.y - .5)*2.);\n" +
                        "    }\n" +
                        "    return retColor;\n" +
                        "}\n" +
                        "float psAdd(float a, float b) {\n" +
                        "    if(a<=.5){\n" +
                        "        return a * b * 2.;\n" +
                        "    } else {\n" +
                        "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                        "    }\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 texCoord = textureCoordinate;\n" +
                        "    float progress = sin(iGlobalTime * 2.) * 0.5 + 0.5;\n" +
                        "    // Linear interpolate center across center half of the image\n" +
                        "    vec2 center = vec2(Linear_ease(0.5, 0.0, 1.0, progress),0.5);\n" +
                        "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
                        "    float strength = Sinusoidal_easeInOut(0.0, STRENGTH, 0.5, progress);\n" +
                        "    vec3 color = vec3(0.0);\n" +
                        "    float total = 0.0;\n" +
                        "    vec2 toCenter = center - texCoord;\n" +
                        "    // randomize the lookup values to hide the fixed number of samples\n" +
                        "    float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0)*0.5;\n" +
                        "    for (float t = 0.0; t <= 20.0; t++) {\n" +
                        "        float percent = (t + offset) / 20.0;\n" +
                        "        float weight = 1.0 * (percent - percent * percent);\n" +
                        "        color += crossFade(texCoord + toCenter * percent * strength) * weight;\n" +
                        "        total += weight;\n" +
                        "    }\n" +
                        "    vec4 oriColor = vec4(color / total, 1.);\n" +
                        "    vec4 maskColor = getMask(texCoord);\n" +
                        "    float ratio = strength * .75;\n" +
                        "    vec4 colorRet = vec4(psAdd(oriColor.r, maskColor.r),\n" +
                        "                         psAdd(oriColor.g, maskColor.g),\n" +
                        "                         psAdd(oriColor.b, maskColor.b),\n" +
                        "                         1.);\n" +
                        "    gl_FragColor = mix(oriColor, colorRet, ratio);\n" +
                        "}"))
            // Blends inputImageTexture and inputImageTexture2 with weight 0.75 toward the second
            // texture, and uses no time uniform.
            effectList.add(ToffeeFilterInfo("凌波微步",
                vertexShader, "precision mediump float; //指定默认精度\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
                    "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
                    "}"))
            // f = fract(time*1.5) is zeroed for its upper half, and the scale is 1 - 0.8f; e.g. f
            // = 0.25 gives scale 0.8, and the zoomed sample is mixed in at 20%.
            effectList.add(ToffeeFilterInfo("灵魂摆动",
                vertexShader, "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iGlobalTime;\n" +
                "vec2 scaleuv(vec2 uv, float s){\n" +
                "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                "}\n" +
                "void main() {\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float f = fract(iGlobalTime * 1.5);\n" +
                "    f = f * step(f, 0.5);\n" +
                "    float scale = 1.0 - 0.8 * f;\n" +
                "    vec4 color1 = texture2D(inputImageTexture, uv);\n" +
                "    vec4 color2 = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                "    gl_FragColor = color1 * 0.8  + color2 * 0.2;\n" +
                "}"))
            // Time is scaled by 40; a ten-step beat table sets how strongly a hue cycling through
            // seven steps is screen-blended over the image, fading toward the bottom.
            effectList.add(ToffeeFilterInfo("燥起来",
                vertexShader, "" +
                    "precision mediump float; //指定默认精度\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "float psAdd(float a, float b) {\n" +
                    "    if(a<=.5){\n" +
                    "        return a * b * 2.;\n" +
                    "    } else {\n" +
                    "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                    "    }\n" +
                    "}\n" +
                    "vec3 hsb2rgb( in vec3 c ) {\n" +
                    "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0), 6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
                    "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
                    "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    float time = iGlobalTime * 40.;\n" +
                    "    //float beats[10] = float[10](1., 0., 1., 0., .5, .5, .5, 0., 1., 1.);\n" +
                    "    float beats[10];\n" +
                    "    beats[0] = 1.;\n" +
                    "    beats[1] = 0.;\n" +
                    "    beats[2] = 1.;\n" +
                    "    beats[3] = 0.;\n" +
                    "    beats[4] = .5;\n" +
                    "    beats[5] = .5;\n" +
                    "    beats[6] = .5;\n" +
                    "    beats[7] = 0.;\n" +
                    "    beats[8] = 1.;\n" +
                    "    beats[9] = 1.;\n" +
                    "    float progress =( cos(time + 3.14159) / 2. + .5 ) * beats[int(floor(mod(time /2./ 3.14159, 10.)))];\n" +
                    "    float timesPi = time / 2. / 3.14159 + .5;\n" +
                    "    float colorIndex = floor(mod(timesPi, 7.)) / 6.;\n" +
                    "    vec4 colorOri = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    vec3 color = hsb2rgb(vec3(colorIndex,1.0,1.0));\n" +
                    "    vec4 colorAdd = vec4(mix(color, vec3(0.,0.,0.), textureCoordinate.y), 1.);\n" +
                    "    vec4 white = vec4(1.);\n" +
                    "    vec4 colorRet = white - (white - colorOri) * (white - colorAdd);\n" +
                    "    gl_FragColor = mix(colorOri, colorRet, progress);\n" +
                    "}\n"))
            // Shows a 2x2 tiling whose halves slide by up to half a tile, horizontally or
            // vertically depending on whether ceil(1.5*time) is odd or even.
            effectList.add(ToffeeFilterInfo("炫酷转动",
                vertexShader, "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "void main() {\n" +
                    "    float c = 2.;\n" +
                    "    float speedTime = 1.5 * iGlobalTime;\n" +
                    "    float s = mod(ceil(speedTime), 2.);\n" +
                    "    float mx = textureCoordinate.x + s*(step(textureCoordinate.y, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                    "    float my = textureCoordinate.y - (1.-s) *(step(textureCoordinate.x, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                    "    vec2 uv = fract(vec2(mx, my) * c);\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                    "}"))
            // c = ceil(mod(time*2, 3)) steps through 1, 2 and 3, so the image is tiled 1x1, 2x2 or
            // 3x3; e.g. time 0.75 gives c = 2.
            effectList.add(ToffeeFilterInfo("动感分屏",
                vertexShader, "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "void main() {\n" +
                    "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
                    "    vec2 uv = fract(textureCoordinate * c);\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                    "}"))
            // Mirrors the left half onto the right: a coordinate of x = 0.8 samples x = 0.2.
            effectList.add(ToffeeFilterInfo("虚拟镜像",
                vertexShader, "precision highp float;\n" +
                    "uniform float  iGlobalTime;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    if(uv.x > 0.5){\n" +
                    "        uv.x = 1.0 - uv.x;\n" +
                    "    }\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                    "}"))
            // Shifts red and blue samples by up to 0.04 and 0.02 along with a pulsing zoom of up
            // to 30%, and mixes them with the unshifted colour.
            effectList.add(ToffeeFilterInfo("终极变色",
                vertexShader, "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "vec2 scaleuv(vec2 uv, float s) {\n" +
                    "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    float f = fract(iGlobalTime * 1.5);\n" +
                    "    f = f * step(f, 0.5);\n" +
                    "    float offsetr = 0.04 * f;\n" +
                    "    float offsetb = 0.02 * f;\n" +
                    "    float scale = 1.0 - 0.3 * f;\n" +
                    "    float r = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetr, offsetr), scale)).r;\n" +
                    "    float b = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetb, offsetb), scale)).b;\n" +
                    "    vec4 color1 = texture2D(inputImageTexture, scaleuv(uv , scale));\n" +
                    "    gl_FragColor = vec4(color1.r * 0.2 + r * 0.8, color1.g, color1.b * 0.6 + b * 0.4, 1.);\n" +
                    "}"))
            // Works in centred coordinates with a fixed 16:9 aspect correction and shrinks the
            // sample radius by up to 60% in a repeating pulse.
            effectList.add(ToffeeFilterInfo("Stretch",
                vertexShader, "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "void main() {\n" +
                    "    vec2 p = textureCoordinate * 2. - vec2(1.);\n" +
                    "    p.y = p.y * 16./9.;\n" +
                    "    float f = fract(iGlobalTime);\n" +
                    "    f = f * step(f, 0.75) * 2.677 * 3.14;\n" +
                    "    //vec2 cst = vec2( cos(f), sin(f) );\n" +
                    "    //mat2 rot = (1.0 - 0.5 * sin(f / 2.))*mat2(cst.x,-cst.y,cst.y,cst.x);\n" +
                    "    vec2 rp = (1.0 - 0.6 * sin(f / 2.)) * p;\n" +
                    "    rp.y = rp.y * 9./16.;\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, (rp + vec2(1.))*0.5);\n" +
                    "}"))
            // Runs a Sobel edge filter on luma over a two-pixel offset scaled by iResolution and
            // adds a rippling teal pattern weighted by edge strength.
            effectList.add(ToffeeFilterInfo("Eglow",
                vertexShader, "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "uniform vec2 iResolution;\n" +
                    "float d;\n" +
                    "vec2 center = vec2(0.5,0.5);\n" +
                    "float speed = 0.4;\n" +
                    "vec3 bg(vec2 uv) {\n" +
                    "    float invAr = 16. / 9.;\n" +
                    "    vec3 col = vec4(.0, .5 ,0.5,1.0).xyz;\n" +
                    "    vec3 texcol;\n" +
                    "    float x = (center.x-uv.x);\n" +
                    "    float y = (center.y-uv.y) *invAr;\n" +
                    "    float r = -sqrt(x*x + y*y); //uncoment this line to symmetric ripples\n" +
                    "    float z = 1.0 + 0.8*sin((r+iGlobalTime*speed)/0.06);\n" +
                    "    texcol.x = z;\n" +
                    "    texcol.y = z;\n" +
                    "    texcol.z = z;\n" +
                    "    return col*texcol;\n" +
                    "}\n" +
                    "float lookup(vec2 p, float dx, float dy) {\n" +
                    "    vec2 uv = p + vec2(dx * d, dy * d) / iResolution.xy;\n" +
                    "    vec4 c = texture2D(inputImageTexture, uv.xy);\n" +
                    "    // return as luma\n" +
                    "    return 0.2126*c.r + 0.7152*c.g + 0.0722*c.b;\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    d = 2.; // kernel offset\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    // simple sobel edge detection\n" +
                    "    float gx = 0.0;\n" +
                    "    gx += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                    "    gx += -2.0 * lookup(uv, -1.0,  0.0);\n" +
                    "    gx += -1.0 * lookup(uv, -1.0,  1.0);\n" +
                    "    gx +=  1.0 * lookup(uv,  1.0, -1.0);\n" +
                    "    gx +=  2.0 * lookup(uv,  1.0,  0.0);\n" +
                    "    gx +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                    "    float gy = 0.0;\n" +
                    "    gy += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                    "    gy += -2.0 * lookup(uv,  0.0, -1.0);\n" +
                    "    gy += -1.0 * lookup(uv,  1.0, -1.0);\n" +
                    "    gy +=  1.0 * lookup(uv, -1.0,  1.0);\n" +
                    "    gy +=  2.0 * lookup(uv,  0.0,  1.0);\n" +
                    "    gy +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                    "    float g = gx*gx + gy*gy;\n" +
                    "    vec4 col = texture2D(inputImageTexture, uv);\n" +
                    "    vec4 bgColor = vec4(bg(uv), 1.);\n" +
                    "    gl_FragColor = col + bgColor * g;\n" +
                    "}\n"))
            // f rises to 0.5 and falls back (f = 0.75 becomes 0.25), so the zoom scale 1 - 0.8f
            // swings between 1 and 0.6.
            effectList.add(ToffeeFilterInfo("快运镜",
                vertexShader, "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "vec2 scaleuv(vec2 uv, float s){\n" +
                    "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    float f = fract(iGlobalTime * 1.5);\n" +
                    "    float step = step(0.5, f);\n" +
                    "    f = step + (1.0 - step / 0.5) * f;\n" +
                    "    float scale = 1.0 - 0.8 * f;\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                    "}"))
            // All three framebuffers take the camera source's surface size, so every stage works
            // at the same resolution.
            val width = srcSurface.surfaceWidth
            val height = srcSurface.surfaceHeight
            sourceFramebuffer = FramebufferBaseSurface(true, false)
            sourceFramebuffer!!.init(null, width, height)
            effectFramebuffer = FramebufferBaseSurface(true, false)
            effectFramebuffer!!.init(null, width, height)
            secondFramebuffer = FramebufferBaseSurface(true, false)
            secondFramebuffer!!.init(null, width, height)

            //src -> fbo0
            var filterRender: BaseRender? = null
            val surfaces: Array<SourceBaseSurface?>
            // The auxiliary filter is kept in the first stage when one is active; the local
            // filterRender here shadows the field of the same name.
            if (filterType == 0 || bitmapSurface == null) {
                surfaces = arrayOfNulls(1)
            } else {
                surfaces = arrayOfNulls(2)
                surfaces[1] = bitmapSurface
                filterRender = BaseFilterBaseRender(filterType)
            }
            surfaces[0] = srcSurface
            VideoRenderEngine.baseGlRenderer.addBaseRender(
                surfaces, filterRender, sourceFramebuffer, false)
            srcSurface.setViewportOnTarget(sourceFramebuffer, BaseRender.DisplayMode.FULL,
                0, 0, width, height)


            //fbo0 -> fbo1
            VideoRenderEngine.baseGlRenderer.addBaseRender(
                sourceFramebuffer, effectFramebuffer, false)
            // This plain copy from fbo0 to fbo1 holds the place until applyEffectFilter replaces
            // it with a shader render.
            sourceFramebuffer!!.setViewportOnTarget(effectFramebuffer, BaseRender.DisplayMode.FULL,
                0, 0, width, height)

            //fbo1 -> fbo2
            squareRender = VideoRenderEngine.baseGlRenderer.addBaseRender(
                effectFramebuffer, secondFramebuffer, false) as SquareTexturesBaseRender?
            effectFramebuffer!!.setViewportOnTarget(secondFramebuffer, BaseRender.DisplayMode.FULL,
                0, 0, width, height)
            // Scale 1 gives fbo2's own size; the anchor uses minScale and maxScale, both 0.5,
            // which on a 720x1280 framebuffer puts it at (360, 640).
            applyScale(defaultScale)
            applyAnchor(minScale, maxScale)

            //fbo2 -> main surface
            val targetSurface = screen.surface!!
            // Each rebind call moves only outputs the camera already drew to; surfaces with no
            // camera render are not changed.
            rebindFramebuffer(srcSurface, targetSurface)

            //fbo2 -> live surface
            val uiSurface = VideoRenderEngine.baseGlRenderer.liveBaseSurface
            rebindFramebuffer(srcSurface, uiSurface)

            //fbo2 -> local view
            val localSurface = VideoRenderEngine.baseGlRenderer.localBaseSurface
            rebindFramebuffer(srcSurface, localSurface)

            //drive the effects on every drawn frame
            VideoRenderEngine.baseGlRenderer.addRunOnDraw(effectsControler)

            //init action manager
            initActionManager(effectName)

            // Renders were added and removed, so the engine is told this widget's z-order changed.
            VideoRenderEngine.onWidgetZorderChanged(this)
        }
        // Runs at once when called on the GL work thread; otherwise the runnable is queued to it.
        if (VideoRenderEngine.baseGlRenderer.workThread == Thread.currentThread()) {
            runnable.run()
        } else {
            VideoRenderEngine.baseGlRenderer.queueEvent(runnable)
        }
    }

    /**
     * Copies the display mode and viewport of an existing camera-to-dst render, releases it and
     * draws fbo2 into dst with the same placement. If the camera has no render to dst, nothing
     * happens.
     */
    private fun rebindFramebuffer(src: SourceBaseSurface, dst: BaseSurface) {
        val renderer = src.getTargetRender(dst)
        if (renderer != null) {
            val mode = renderer.displayMode
            val x = renderer.viewportX
            val y = renderer.viewportY
            val width = renderer.viewportWidth
            val height = renderer.viewportHeight
            renderer.release()
            VideoRenderEngine.baseGlRenderer.addBaseRender(
                secondFramebuffer, dst, false)
            secondFramebuffer!!.setViewportOnTarget(dst, mode, x, y, width, height)
        }
    }

    /**
     * Undoes applyFilterGroup: it resets the scripted effect, stops the per-frame controller,
     * returns each output to the camera source and frees the chain. When no chain exists it
     * returns at once.
     */
    fun releaseEffects(screen: TargetScreenSurface) {
        val runnable = Runnable {
            if (secondFramebuffer == null) {
                return@Runnable
            }
            // resetAll ends the action manager and resets scale, anchor and shader while the
            // framebuffers still exist.
            resetAll()
            VideoRenderEngine.baseGlRenderer.removeRunOnDraw(effectsControler)
            // super is called explicitly because the overridden getSourceSurface would return
            // secondFramebuffer while the chain is up.
            val srcSurface = super.getSourceSurface()
            if (srcSurface != null) {
                //drop src -> fbo0
                val renderer = srcSurface.getTargetRender(
                    sourceFramebuffer)
                renderer?.release()

                //src -> main surface
                val targetSurface = screen.surface
                if (targetSurface != null) {
                    // Each rebind reads the fbo2 render, so all three must run before
                    // secondFramebuffer is released below.
                    rebindLiveSurface(srcSurface, targetSurface)
                }

                //src -> live surface
                val uiSurface = VideoRenderEngine.baseGlRenderer.liveBaseSurface
                rebindLiveSurface(srcSurface, uiSurface)

                //src -> local view
                val localSurface = VideoRenderEngine.baseGlRenderer.localBaseSurface
                rebindLiveSurface(srcSurface, localSurface)
            }

            if (sourceFramebuffer != null) {
                VideoRenderEngine.baseGlRenderer.releaseBaseSurface(sourceFramebuffer)
                sourceFramebuffer = null
            }
            if (effectFramebuffer != null) {
                VideoRenderEngine.baseGlRenderer.releaseBaseSurface(effectFramebuffer)
                effectFramebuffer = null
            }
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(secondFramebuffer)
            secondFramebuffer = null
            squareRender?.release()
            squareRender = null
            // The shader render is released here; applyEffectFilter only dropped the field when it
            // replaced it.
            filterRender?.release()
            filterRender = null
            // Emptied so the next applyFilterGroup does not add a second copy of every entry.
            effectList.clear()

            VideoRenderEngine.onWidgetZorderChanged(this)
        }

        if (VideoRenderEngine.baseGlRenderer.workThread == Thread.currentThread()) {
            runnable.run()
        } else {
            VideoRenderEngine.baseGlRenderer.queueEvent(runnable)
        }

    }

    /**
     * Inverse of rebindFramebuffer: an existing fbo2-to-dst render is replaced by a camera-to-dst
     * render at the same placement. The auxiliary bitmap filter is put back when a filter code and
     * bitmap are present. The lookup goes through secondFramebuffer, so it must be non-null.
     */
    private fun rebindLiveSurface(src: SourceBaseSurface, dst: BaseSurface) {
        val renderer = secondFramebuffer!!.getTargetRender(dst)
        if (renderer != null) {
            val mode = renderer.displayMode
            val x = renderer.viewportX
            val y = renderer.viewportY
            val width = renderer.viewportWidth
            val height = renderer.viewportHeight
            renderer.release()
            val surfaces: Array<SourceBaseSurface?>
            var renderFilter: BaseRender? = null
            if (filterType == 0 || bitmapSurface == null) {
                surfaces = arrayOfNulls(1)
            } else {
                surfaces = arrayOfNulls(2)
                surfaces[1] = bitmapSurface
                renderFilter = BaseFilterBaseRender(filterType)
            }
            surfaces[0] = src
            VideoRenderEngine.baseGlRenderer.addBaseRender(
                surfaces, renderFilter, dst, false)
            src.setViewportOnTarget(dst, mode, x, y, width, height)
        }
    }

    /**
     * Replaces the fbo0-to-fbo1 render and restarts the shader clock at zero. A null name, the
     * EFFECTS marker or an unknown name leaves no shader, so a null filter render is passed.
     * Otherwise the first entry with that name is used.
     */
    private fun applyEffectFilter(type: String?) {
        val src = sourceFramebuffer
        val dst = effectFramebuffer
        if (src == null || dst == null) {
            return
        }
        val renderer = src.getTargetRender(dst)
        renderer?.release()
        filterRender = null
        startTime = System.currentTimeMillis()
        run {
            if (type == null || type == EFFECTS) {
                return@run
            }
            for (info in effectList) {
                if (info.mName == type) {
                    filterRender = ToffeeFilterBaseRender(info)
                    break
                }
            }
        }
        VideoRenderEngine.baseGlRenderer.addBaseRender(
            sourceFramebuffer, filterRender, effectFramebuffer, false)
        sourceFramebuffer!!.setViewportOnTarget(effectFramebuffer, BaseRender.DisplayMode.FULL,
            0, 0, effectFramebuffer!!.surfaceWidth, effectFramebuffer!!.surfaceHeight)
    }

    /**
     * Filled by applyFilterGroup and cleared by releaseEffects.
     */
    private val effectList = ArrayList<ToffeeFilterInfo>()
    /**
     * Sets squareRender's output size as a fraction of fbo2: scale 0.5 on 720x1280 gives 360x640.
     * It does nothing while the chain is absent.
     */
    private fun applyScale(scale: Float) {
        val renderer = squareRender
        val target = secondFramebuffer
        if (renderer != null && target != null) {
            val width = (target.surfaceWidth * scale).toInt()
            val height = (target.surfaceHeight * scale).toInt()
            renderer.setSizeOnTarget(width, height)
        }
    }

    /**
     * Turns fractional coordinates into fbo2 pixels, e.g. (0.25, 0.5) on 720x1280 becomes (180,
     * 640).
     */
    private fun applyAnchor(x: Float, y: Float) {
        val renderer = squareRender
        if (renderer != null) {
            renderer.setAnchorOnTarget((secondFramebuffer!!.surfaceWidth * x).toInt(), (secondFramebuffer!!.surfaceHeight * y).toInt())
        }
    }

    /**
     * Any previous script is finished and the chain reset first; a null file name leaves the chain
     * at its neutral state with no manager.
     */
    private fun initActionManager(fileName: String?) {
        resetAll()
        if (fileName == null) {
            return
        }
        actionManager = MTActionManager()
        actionManager!!.init(fileName, ActionTargetListener(this))
    }

    /**
     * Returns the chain to scale 1, a centred anchor and no shader, after finishing any running
     * action manager.
     */
    private fun resetAll() {
        if (actionManager != null) {
            actionManager!!.done()
            actionManager = null
        }
        applyScale(1f)
        applyAnchor(.5f, .5f)
        applyEffectFilter(EFFECTS)
    }

    /**
     * Starts audio capture once. Each frequency impulse is appended under syncLock, and only the
     * latest five are kept; e.g. a sixth value pushes out the oldest. The threshold is set after
     * start because setFqThreshold only reaches an analyser that start created.
     */
    private fun startAudioCapture() {
        if (norraTroMgr != null) {
            return
        }
        norraTroMgr = NorraTroMgr()
        norraTroMgr!!.setAnalyseListener(object : aud_analyse_listen {
            override fun onFqImpulse(fq: Int): Int {
                synchronized(syncLock) {
                    audioList.add(fq.toDouble())
                    if (audioList.size > 5) {
                        audioList.removeAt(0)
                    }
                }
                return 0
            }

            override fun onErr(errType: Int, err: Int): Int {
                return 0
            }
        })
        norraTroMgr!!.start()
        norraTroMgr!!.setFqThreshold(10)
    }

    /**
     * Releases capture and analysis if started, so startAudioCapture can create a new manager.
     */
    private fun stopAudioCapture() {
        if (norraTroMgr != null) {
            norraTroMgr!!.release()
            norraTroMgr = null
        }
    }

    /**
     * Written by the analyser callback and read by ActionTargetListener, both under syncLock.
     */
    private val audioList: MutableList<Double> = ArrayList()
    private val syncLock = Any()
    private val minScale = 0.5f
    private val maxScale = 0.5f
    private val defaultScale = 1.0f
    /**
     * Marker name meaning no shader; onNotifyEffect maps an empty name to it.
     */
    private val EFFECTS = "Effects"

    /**
     * Bridges action-manager callbacks to this widget's chain transforms and audio level.
     */
    private class ActionTargetListener(val cameraEffectWidget: LiveCameraEffectWidget) : MTActionTargetListener {
        /**
         * Returns the largest of the up to five stored values, e.g. 3, 12 and 7 give 12, or 0.0
         * when none are stored.
         */
        override fun onRequireAudioPulse(type: String): Double {
            var value = 0.0
            synchronized(cameraEffectWidget.syncLock) {
                for (tmp in cameraEffectWidget.audioList) {
                    value = max(value, tmp)
                }
            }
            return value
        }

        override fun onNotifyScale(scale: Double): Int {
            cameraEffectWidget.applyScale(scale.toFloat())
            return 0
        }

        override fun onNotifyAnchor(anchor: PointF): Int {
            cameraEffectWidget.applyAnchor(anchor.x, anchor.y)
            return 0
        }

        /**
         * An empty effect name clears the shader; any other name is looked up in effectList.
         */
        override fun onNotifyEffect(name: String): Int {
            val type = if (name.isEmpty()) cameraEffectWidget.EFFECTS else name
            cameraEffectWidget.applyEffectFilter(type)
            return 0
        }

        /**
         * No anchor is supplied for any type.
         */
        override fun onRequireAnchor(type: String): PointF? {
            return null
        }

    }

    /**
     * Per-frame hook registered by applyFilterGroup; the frame rate is taken from getFrameRate for
     * the requested fps.
     */
    private class EffectsControler(val cameraEffectWidget: LiveCameraEffectWidget, fps: Int) :
        RunOnDraw {
        var rate: Int = BaseGLRenderer.getFrameRate(fps)
        override fun setFrameRate(fps: Int) {
            rate = BaseGLRenderer.getFrameRate(fps)
        }

        override fun frameRate(): Int {
            return rate
        }

        /**
         * Advances the action script, then sets the shader time in seconds since
         * applyEffectFilter, e.g. 2500 ms elapsed gives 2.5.
         */
        override fun runOnDraw() {
            if (cameraEffectWidget.actionManager != null) {
                cameraEffectWidget.actionManager!!.update()
            }
            if (cameraEffectWidget.filterRender != null) {
                cameraEffectWidget.filterRender!!.setCurrentTime((System.currentTimeMillis() - cameraEffectWidget.startTime) / 1000f)
            }
        }

    }

    /**
     * Built with 15 fps and shared by addRunOnDraw and removeRunOnDraw, so removal finds the same
     * instance.
     */
    private val effectsControler: EffectsControler = EffectsControler(this, 15)

    /**
     * Owns an audio capture pipeline whose PCM frames feed a frequency analyser that reports to
     * the listener set before start.
     */
    private class NorraTroMgr() {
        private var aud_cap_if: BaseAudioEffect? = null
        private var pcm_query: PCMQuery? = null
        private var audio_analyse: BaseAudAnalyse? = null
        private var _analy_enable = false
        private var _analy_listen: aud_analyse_listen? = null
        private val m_aud_effect_cb: aud_effect_listen = AudioEffectListener()
        // Has effect only after start has created the analyser; it returns 0 in every case.
        fun setFqThreshold(fqThreshold: Int): Int {
            if (audio_analyse != null) {
                audio_analyse!!.setFqThres(fqThreshold)
            }
            return 0
        }

        /** 释放资源  */
        fun release() {
            // Capture is closed before the capture object is released, then the analyser is
            // released.
            if (aud_cap_if != null) {
                aud_cap_if!!.close_audio_cap()
                aud_cap_if!!.release()
                aud_cap_if = null
            }
            if (audio_analyse != null) {
                audio_analyse!!.release()
                audio_analyse = null
            }
        }

        // Must be called before start, since start creates the analyser only when a listener was
        // set here.
        fun setAnalyseListener(listener: aud_analyse_listen?) {
            _analy_enable = true
            _analy_listen = listener
        }

        // Creates the analyser, then initialises, begins and opens capture, and finally installs
        // the PCM listener. The first negative result is returned at once, leaving already created
        // objects for release to free.
        fun start(): Int {
            var ret: Int
            // 1. create analyse if
            if (_analy_enable) {
                audio_analyse = BaseAudAnalyse()
                audio_analyse!!.init(_analy_listen)
                audio_analyse!!.beginSync()
            }

            // 2. create aud eff if
            aud_cap_if = BaseAudioEffect()
            ret = aud_cap_if!!.init(m_aud_effect_cb)
            if (ret < 0) {
                return ret
            }

            // 2. begin eff
            ret = aud_cap_if!!.begin(0, 0)
            if (ret < 0) {
                return ret
            }

            // 3. open audio cap
            ret = aud_cap_if!!.open_audio_cap(true, CHANNEL_IN, CHANNEL_OUT, SAMPLE_RATE, CHANNEL_OUT, SAMPLE_RATE, 0)
            if (ret < 0) {
                return ret
            }

            // 3. set pcm listener
            pcm_query = PCMQuery()
            aud_cap_if!!.set_pcm_listen(pcm_query)
            return ret
        }

        // Forwards the capture format and each PCM frame to the analyser when one exists, and
        // returns 0 for each call.
        private inner class PCMQuery : pcm_cap_interf {
            override fun onPCMInfoReady(channels: Int, sampleRate: Int, samples: Int): Int {
                if (audio_analyse != null) {
                    audio_analyse!!.openPcmAnalyse(channels, sampleRate, samples)
                }
                return 0
            }

            override fun onCapPCM(outputFrame: ByteBuffer, len: Int, ptsMilli: Long, flag: Int): Int {
                if (audio_analyse != null) {
                    audio_analyse!!.procPcmAnalyse(outputFrame, len, ptsMilli, flag)
                }
                return 0
            }

            override fun onErr(err: Int): Int {
                return 0
            }
        }

        // Mono input and output at 44100 Hz, passed to open_audio_cap for both capture and output.
        companion object {
            private const val CHANNEL_IN = 1
            private const val CHANNEL_OUT = 1
            private const val SAMPLE_RATE = 44100
        }
    }

    /**
     * While the chain exists, callers receive fbo2, so mirroring, filtering and brightness work
     * act on the chain output, not on the camera source.
     */
    override fun getSourceSurface(): SourceBaseSurface? {
        return if (secondFramebuffer != null) {
            secondFramebuffer as SourceBaseSurface
        } else super.getSourceSurface()
    }

    /**
     * Camera callbacks are registered with the item container, not stored here.
     */
    fun addCameraControlCallback(callback: CameraControlCallback?) {
        itemContainer.addCameraControlCallback(callback)
    }

    fun removeCameraControlCallback(callback: CameraControlCallback?) {
        itemContainer.removeCameraControlCallback(callback)
    }

    /**
     * Forwards the flag to the camera control and the shared CameraHardRender flag. Once downloads
     * finish, cached beauty values are replayed if setBeauty has run.
     */
    fun setPluginsDownloadFinished(isDownloadFinished: Boolean) {
        LivingLog.e(logTag, "setPluginsDownloadFinished $isDownloadFinished")
        this.cameraControl?.setPluginsDownloadFinished(isDownloadFinished)
        CameraHardRender.isPluginsDownloadFinished.set(isDownloadFinished)
        if(isDownloadFinished && beautyType != -1){
            setBeauty(beautySmooth, beautyWhiten, beautyRuddy, beautyEyeSize, beautyFaceSlim, beautyExtra, beautyType)
        }
    }
}
