/*
 * Holds process-wide video composition state and routes widget, screen-surface and live-encoding
 * requests to a shared GL renderer. Most mutating calls are posted first onto a private worker
 * HandlerThread and then queued onto the renderer's thread, so the screen surfaces, the cached
 * widget set and the live and small-video target lists are mostly changed on the render thread. A
 * widget can sit on several TargetScreenSurface instances at once. It is mirrored into liveSurface
 * when isActive and into smallVideoSurface when isVisible, and the removal paths keep those lists
 * in step, tearing a widget down only when dismissing it. Live widgets are also indexed by uid in
 * a lock-guarded map, which the mute, background, camera and volume-polling helpers iterate as
 * copies.
 */
package com.bralefen.video_render.engine

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.engine.logfile.LogManagerLite
import com.bralefen.cloudcontrol.config.RecordScreenConfig
import com.bralefen.editvideo.sdk.BaseProc
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.IVideoAudioVolumeListener
import com.bralefen.video_render.IVideoRecordListener
import com.bralefen.video_render.IVideoRenderRecorder
import com.bralefen.video_render.IWarningListener
import com.bralefen.video_render.RenderRecorderListener
import com.bralefen.video_render.SingleBaseGlRenderer
import com.bralefen.video_render.VideoRecordAdapter
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin
import com.bralefen.video_render.recoder.VideoRenderRecorder
import com.bralefen.video_render.utils.RenderUtils
import com.bralefen.video_render.widget.IWidget
import com.bralefen.video_render.widget.LiveWidget
import com.bribenor.BaseEngineRenderer
import com.bribenor.BaseGLRenderer
import com.bribenor.BaseRender
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicLong

/**
 * Singleton. The init block runs on first access, starting the worker thread and building handler
 * before any public call can post to it.
 */
object VideoRenderEngine {
    /**
     * Used by snapScreen as the shorter side of a capture.
     */
    const val DEFAULT_WIDTH = 720
    const val DEFAULT_HEIGHT = 1280

    private const val TAG = "VideoRenderEngine"

    /**
     * The listener, host engine and recorder are held weakly, so their getters return null once
     * the owner is collected. Callers must keep their own strong reference.
     */
    private var warningListener: WeakReference<IWarningListener>?=null
    /**
     * Created lazily by getEngineRenderer and then cached.
     */
    private var engineRenderer: BaseEngineRenderer?=null

    private var hostInEngine: WeakReference<QHLiveCloudHostInEngine>?=null
    /**
     * Shared renderer looked up by this object's hash code, the same key getEngineRenderer passes.
     * Every render-thread hop and encoder call goes through it.
     */
    val baseGlRenderer = SingleBaseGlRenderer.getInstance(hashCode())

    /**
     * Polling Runnable for volume indication. It is non-null while polling is enabled, and the
     * main thread reads it to decide whether to reschedule.
     */
    private var volumeIndicationTask:Runnable?=null
    private var recorder : WeakReference<VideoRenderRecorder>?=null
   val sessionCounter = AtomicLong(0L)
    val idCounter = AtomicLong(1)

    /**
     * Backs handler. addEngineTask runs work here before it is queued to the render thread.
     */
    val workerThread = HandlerThread("render_engine_worker")
    /**
     * Main-looper handler used to deliver volume results and the live-encode resume.
     */
    var mainHandler = Handler(Looper.getMainLooper())
    lateinit var handler: Handler
    /**
     * Frame rate for new screen surfaces: 5 when the low-frame flag is set, otherwise 15. It is
     * read on each access, so a flag change affects only later creates and recreates.
     */
    val screenSurfaceFps:Int
        get() {
            return if (VideoRenderSurfaceViewPlugin.IS_LOW_FRAME){
                5
            } else {
                15
            }
        }
    /**
     * Read from the record-screen config once, when this object is first accessed.
     */
    val liveWidth = RecordScreenConfig.getRecordWidth()
    // 16:9 height for the live width, rounded down to an even value
    val liveHeight = if (liveWidth * 16 / 9 % 2 == 0) {
        liveWidth * 16 / 9
    } else {
        // With liveWidth 721, 721*16/9 is 1281 by integer division, which is odd, so this branch
        // gives 1280.
        liveWidth * 16 / 9 - 1
    }
    /**
     * Live encode size. It is replaced by setLiveVideoSize and by setLiveSurfaceTexture, and read
     * when startLive's queued event runs.
     */
    var videoWidth = 360
    var videoHeight = 640

    /**
     * Cached widgets. The set is copy-on-write, so the loops in removeAllCachedWidgets and
     * recycleNoTargetCachedWidgets can remove entries while iterating a snapshot.
     */
    private val widgets = CopyOnWriteArraySet<IWidget>()
    val widgetSet:Set<IWidget>
        get() {
            return widgets
        }
    /**
     * Guarded by synchronizing on the map itself. It is read through getLiveWidget or through the
     * copy from getLiveWidgets.
     */
    val liveWidgets = HashMap<String, LiveWidget>()


    /**
     * Registered from createScreenSurface and recreateScreenSurface. destroyScreenSurface drops an
     * entry only after a delay.
     */
    val screenSurfaces = CopyOnWriteArraySet<TargetScreenSurface>()
    /**
     * Mirrors widgets whose isActive is true, the ones addWidget binds to the live base surface.
     * smallVideoSurface mirrors those whose isVisible is true, which are bound to the local base
     * surface.
     */
    val liveSurface = TargetLiveSurface()
    val smallVideoSurface = TargetSmallVideoSurface()

    init{
        // Engine initialization is skipped on emulators, but the worker thread still starts.
        if(!RenderUtils.isEmulator){
            BaseProc.initEngine()
        }
        workerThread.start()
        handler = Handler(workerThread.looper)
    }

    fun getEngineRenderer(): BaseEngineRenderer? {
        if(engineRenderer != null){
            return engineRenderer
        }
        // Below API 21 nothing is created, and null is returned on every call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            engineRenderer = BaseEngineRenderer.getInstance(hashCode(), AppEnvLite.getAppContext().applicationContext, false)
        }
        return engineRenderer


    }

    fun getHostInEngine(): QHLiveCloudHostInEngine? {
        return hostInEngine?.get()
    }

    fun getWarningListener(): IWarningListener?{
        return warningListener?.get()
    }

    fun getRecorderListener():RenderRecorderListener? {
        return recorder?.get()
    }

    /**
     * A null or empty uid gives null without taking the lock.
     */
    fun getLiveWidget(uid: String?): LiveWidget? {
        if (TextUtils.isEmpty(uid)) {
            return null
        }
        synchronized(liveWidgets) {
            return liveWidgets.get(uid)
        }
    }

    /**
     * Returns a copy made under the lock, so callers iterate without holding it. Later puts or
     * removals do not show up in the copy.
     */
    fun getLiveWidgets():MutableMap<String,LiveWidget> {
        synchronized(liveWidgets) {
            return hashMapOf<String,LiveWidget>().apply {
                putAll(liveWidgets)
            }
        }
    }


    /**
     * true gives liveWidth and false gives liveHeight; with a width of 720 that is 720 or 1280.
     */
    fun getLiveDimension(horizontal: Boolean): Int {
        return if (horizontal) {
            liveWidth
        } else {
            liveHeight
        }
    }

    fun getOtherLiveDimension(horizontal: Boolean): Int {
        return getLiveDimension(!horizontal)
    }

    /**
     * Sets the new top to maxBottom minus the source bottom while keeping left and size, so the
     * gap below becomes the gap above. For example, Rect(0,100,200,300) with maxBottom 1280
     * becomes Rect(0,980,200,1180). Callers pass the screen height as maxBottom.
     */
    fun alignRectBottom(srcRect: Rect, maxBottom: Int): Rect {
        val alignRect = Rect(srcRect)
        alignRect.offsetTo(srcRect.left, maxBottom - srcRect.bottom)
        return alignRect
    }

    fun alignRectBottomAlt(srcRect: Rect, maxBottom: Int): Rect {
        val alignRect = Rect(srcRect)
        alignRect.offsetTo(srcRect.left, maxBottom - srcRect.bottom)
        return alignRect
    }


    fun setWarningListener(warningListener: IWarningListener) {
        VideoRenderEngine.warningListener = WeakReference(warningListener)
    }

    /**
     * Null clears the reference; anything else is wrapped weakly.
     */
    fun setHostInEngine(hostInEngine: QHLiveCloudHostInEngine?) {

        if (hostInEngine == null) {
            VideoRenderEngine.hostInEngine =null
        }else{
            VideoRenderEngine.hostInEngine = WeakReference(hostInEngine)
        }

    }

    /**
     * Queues the task on the renderer's thread and returns without waiting.
     */
    fun runInRenderThread(task: () -> Unit) {
        baseGlRenderer.queueEvent { task() }
    }

    /**
     * Posts to the worker looper. The add, change and remove methods post here first and then
     * queue to the render thread, so calls made from one thread are handed to the render queue in
     * call order.
     */
    fun addEngineTask(doTask: () -> Unit){
       handler.post {
          doTask()
       }

    }

    /**
     * The timer is reset first. The native surface is then made and registered through
     * SyncQueueEvent(0), and tag and surface are filled in inside that event.
     */
    fun createScreenSurface(name: String, fps: Int, listener: BaseGLRenderer.ScreenSurfaceListener): TargetScreenSurface {
        baseGlRenderer.resetTimer()
        val surface = TargetScreenSurface(name)
        baseGlRenderer.SyncQueueEvent(0) {
            surface.tag = baseGlRenderer.newScreenSurface(fps, listener)
            surface.surface = baseGlRenderer.getScreenBaseSurface(surface.tag)
            screenSurfaces.add(surface)
        }
        LivingLog.writeLog(TAG, "createScreenSurfaceTexture $name $surface")
        return surface
    }

    /**
     * Uses screenSurfaceFps, which is 5 or 15.
     */
    fun createScreenSurface(name: String, listener: BaseGLRenderer.ScreenSurfaceListener): TargetScreenSurface {
        return createScreenSurface(name, screenSurfaceFps, listener)
    }

    /**
     * Gives the same TargetScreenSurface object a fresh native surface and tag. Unlike
     * createScreenSurface, it does not reset the timer. Adding the object to the set again has no
     * effect if it is still registered.
     */
    fun recreateScreenSurface(surface: TargetScreenSurface, listener: BaseGLRenderer.ScreenSurfaceListener){
        baseGlRenderer.SyncQueueEvent(0) {
            surface.tag = baseGlRenderer.newScreenSurface(screenSurfaceFps, listener)
            surface.surface = baseGlRenderer.getScreenBaseSurface(surface.tag)
            screenSurfaces.add(surface)
        }
        LivingLog.writeLog(TAG, "recreateScreenSurfaceTexture ${surface.name} $surface")
    }

    /**
     * Releases the native surface only if one was attached. After 1000 ms the object is removed
     * from screenSurfaces on the render thread, and during that second, loops over screenSurfaces
     * still visit it.
     */
    fun destroyScreenSurface(surface: TargetScreenSurface){
        LivingLog.writeLog(TAG, "destroyScreenSurfaceTexture $surface")
        baseGlRenderer.SyncQueueEvent(0) {
            if (surface.surface != null) {
                baseGlRenderer.releaseScreenSurface(surface.tag)
            }
        }
        handler.postDelayed({
            runInRenderThread {
                screenSurfaces.remove(surface)
            }
        }, 1000)
    }

    /**
     * The native surface is handed to the renderer on the caller's thread. Only the widget-owner
     * refresh is queued to the render thread.
     */
    fun setScreenSurface(surface: TargetScreenSurface, nativeSurface:Any?){
        LivingLog.writeLog(TAG,"setScreenSurface $surface=$nativeSurface")
        baseGlRenderer.setScreenSurface(surface.tag, nativeSurface)
        runInRenderThread {
            surface.refreshWidgetOwners()
        }
    }

    /**
     * Updates the object's own size first, so later alignRectBottom calls use the new height.
     */
    fun setScreenSurfaceSize(surface: TargetScreenSurface, width: Int, height: Int){
        LivingLog.writeLog(TAG, "setScreenSurfaceSize $surface=$width -- $height")
        surface.onSurfaceSizeChanged(width, height)
        baseGlRenderer.setScreenSurfaceSize(surface.tag, width, height)
    }

    /**
     * Runs on the caller's thread and only updates lists; unlike addWidget(widget), it does not
     * call addBaseRender. The rect is flipped against the screen height by alignRectBottom.
     */
    fun addWidgetToScreen(surface: TargetScreenSurface, widget: IWidget, rect: Rect, displayMode: DisplayMode){
        surface.addWidget(widget, alignRectBottom(rect, surface.height), displayMode)
        if (widget.isActive) {
            liveSurface.widgets.add(widget)
            liveSurface.processZorder()
        }
        if (widget.isVisible) {
            smallVideoSurface.widgets.add(widget)
            smallVideoSurface.processZorder()
        }
    }

    /**
     * Queued version of addWidgetToScreen, run on the render thread after a worker hop.
     */
    fun addWidget(widget: IWidget, surface: TargetScreenSurface, rect: Rect, displayMode: DisplayMode){
        LivingLog.logException(TAG,"addWidget $widget $surface $rect $displayMode",Exception("log"))
        addEngineTask {
            runInRenderThread {
                addWidgetToScreen(surface, widget, rect, displayMode)
            }
        }

    }

    /**
     * Prepares the widget only if it has no source surface yet. It is then bound to the live base
     * surface when active and to the local base surface when visible, passing its paused state. A
     * widget that is both goes into both lists.
     */
    fun addWidget(widget: IWidget) {
        LivingLog.logException(TAG,"addWidget $widget",Exception("log"))
        addEngineTask {
            runInRenderThread {
                if (widget.sourceSurface == null) {
                    widget.prepare()
                }
                if (widget.isActive) {
                    liveSurface.widgets.add(widget)
                    liveSurface.processZorder()
                    baseGlRenderer.addBaseRender(widget.sourceSurface,
                            baseGlRenderer.getLiveBaseSurface(), widget.isPaused)
                }
                if (widget.isVisible) {
                    smallVideoSurface.widgets.add(widget)
                    smallVideoSurface.processZorder()
                    baseGlRenderer.addBaseRender(widget.sourceSurface,
                            baseGlRenderer.localBaseSurface, widget.isPaused)
                }
            }
        }
    }

    /**
     * Ignored if the widget is no longer on that screen by the time it runs. The widget keeps the
     * display mode it already has there.
     */
    fun changeWidgetLayout(widget: IWidget, rect: Rect, screenSurface: TargetScreenSurface){
        LivingLog.logException(TAG, "changeWidgetLayout $widget $rect", Exception("log"))
        addEngineTask {
            runInRenderThread{
                if (screenSurface.widgets.contains(widget)) {
                    screenSurface.changeWidgetLayout(widget, alignRectBottom(rect, screenSurface.height)
                            , widget.getDisplayMode(screenSurface))
                }
            }
        }
    }

    /**
     * Makes the same membership check as changeWidgetLayout but applies the given mode.
     */
    fun changeWidgetLayoutAndDisplayMode(widget: IWidget, rect: Rect, screenSurface: TargetScreenSurface, mode: DisplayMode){
        LivingLog.logException(TAG, "changeWidgetLayoutAndDisplayMode $screenSurface $widget $rect $mode", Exception("log"))
        addEngineTask {
            runInRenderThread{
                if (screenSurface.widgets.contains(widget)) {
                    screenSurface.changeWidgetLayout(widget, alignRectBottom(rect, screenSurface.height), mode)
                }
            }
        }
    }

    /**
     * Only widgets present in the live-widget map are handled. result starts false and is passed
     * to each screen; it turns true once any screen returns true, and later screens receive true.
     */
    fun renewSurface(widget:IWidget){
        LivingLog.logVerboseTagged(TAG, "renewSurface $widget")
        addEngineTask {
            runInRenderThread{
                if (getLiveWidgets().containsValue(widget)) {
                    var result = false
                    for (sc in screenSurfaces) {
                        if (sc.renewSurface(widget, result)) {
                            result = true
                        }
                    }
                    if (widget.isVisible) {
                        smallVideoSurface.processZorder()
                    }
                    if (widget.isActive) {
                        liveSurface.processZorder()
                    }
                    if (!result) {
                        //如果所有的目标都没有这件事，可以回收widget
                        widget.release()
                    }
                } else {
                    Log.e(TAG, "renewSurface failed. $widget not in liveWidgets. ")
                }
            }
        }
    }


    /**
     * The sizes are stored on the caller's thread. The render pass then resets the live viewport
     * to the full 0,0,width,height frame for every active widget on an enabled screen that already
     * has a live target. A widget on two enabled screens is set twice with the same values.
     */
    fun setLiveVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        VideoRenderEngine.runInRenderThread {
            for (sc in screenSurfaces) {
                if (!sc.displayEnabled) {
                    continue
                }
                for (widget in sc.widgets) {
                    if (!widget.isActive) {
                        continue
                    }
                    val sourceSurface = widget.sourceSurface ?: continue
                    val pos = sourceSurface.getTargetRender(baseGlRenderer.liveBaseSurface)
                    if (pos != null) {
                        sourceSurface.setViewportOnTarget(baseGlRenderer.liveBaseSurface,
                                pos.displayMode, 0, 0, videoWidth, videoHeight)
                    }
                }
            }
        }
    }

    /**
     * dismiss defaults to true here.
     */
    fun removeWidget(widget: IWidget?,dismiss:Boolean = true){
        removeWidget(widget, dismiss) {}
    }

    /**
     * A null widget returns at once, and onFinish is never called.
     */
    fun removeWidget(widget: IWidget?,dismiss:Boolean,onFinish:()->Unit){
        LivingLog.logException(TAG, "removeWidget $dismiss $widget", Exception("log"))
        if(widget == null){
            return
        }
        addEngineTask{
            runInRenderThread {
                removeWidgetNow(widget,dismiss,onFinish)
            }
        }
    }

    /**
     * Must run on the render thread. foundTarget is true as soon as any screen surface exists, so
     * unprepare/release/destroy run here only when there are no screen surfaces at all. onFinish
     * runs in every case, after the live and small-video lists are updated.
     */
    fun removeWidgetNow(widget: IWidget, dismiss: Boolean, onFinish: () -> Unit) {
        var foundTarget = false
        for (sc in screenSurfaces) {
            sc.removeWidget(widget, dismiss)
            foundTarget = true
        }
        if (widget.isVisible) {
            smallVideoSurface.widgets.remove(widget)
        }
        if (widget.isActive) {
            liveSurface.widgets.remove(widget)
        }
        if (!foundTarget) {
            if (dismiss) {
                widget.unprepare()
                widget.release()
                widget.destroy()
            }
        }
        onFinish()
    }

    /**
     * Without dismiss, only this screen drops the widget. With dismiss, it also leaves the live
     * and small-video lists, but no unprepare, release or destroy happens here.
     */
    fun removeWidgetFromScreen(screen: TargetScreenSurface, widget: IWidget, dismiss: Boolean = true){
        LivingLog.logException(TAG,"removeWidgetFromScreen $screen $dismiss $widget",Exception("log"))
        addEngineTask{
            runInRenderThread {
                screen.removeWidget(widget, dismiss)
                if(dismiss){
                    if (widget.isVisible) {
                        smallVideoSurface.widgets.remove(widget)
                    }
                    if (widget.isActive) {
                        liveSurface.widgets.remove(widget)
                    }
                }
            }
        }
    }

    /**
     * dismiss defaults to true here, while removeAllWidgetsEverywhere defaults to false.
     */
    fun removeAllWidgets(screen: TargetScreenSurface, dismiss: Boolean = true){
        LivingLog.logException(TAG, "removeAllWidget $dismiss", Exception("log"))
        addEngineTask {
            runInRenderThread {
                screen.removeAllWidgets(dismiss)
            }
        }
    }

    /**
     * Applies to every registered screen, including one still waiting out destroyScreenSurface's
     * delay. The live and small-video lists are not touched here.
     */
    fun removeAllWidgetsEverywhere(dismiss: Boolean = false){
        LivingLog.logException(TAG, "removeAllWidget $dismiss", Exception("log"))
        addEngineTask {
            runInRenderThread {
                for (sc in screenSurfaces) {
                    sc.removeAllWidgets(dismiss)
                }
            }
        }
    }

    /**
     * Adding a widget that is already in the set does nothing.
     */
    fun addCachedWidget(widget: IWidget){
        LivingLog.writeLog(TAG, "addCachedWidget ${widget.hashCode()} $widget")
        addEngineTask {
            runInRenderThread {
                widgets.add(widget)
            }
        }
    }

    fun removeCachedWidget(widget:IWidget, dismiss: Boolean){
        LivingLog.writeLog(TAG,"removeCachedWidget destroy=$dismiss ${widget.hashCode()} $widget")
        addEngineTask {
            runInRenderThread {
                removeWidgetFromEngine(widget, dismiss)
            }
        }
    }

    fun removeAllCachedWidgets(dismiss: Boolean) {
        LivingLog.writeLog(TAG, "removeAllCachedWidget $dismiss")
        addEngineTask {
            runInRenderThread {
                for (widget in widgets) {
                    removeWidgetFromEngine(widget, dismiss)
                }
            }
        }
    }

    /**
     * A cached widget counts as targeted if any registered screen lists it; the rest go through
     * removeWidgetFromEngine. With no screens at all, every cached widget is removed.
     */
    fun recycleNoTargetCachedWidgets(dismiss: Boolean) {
        LivingLog.writeLog(TAG, "recycleNoTargetCachedWidget $dismiss")


        addEngineTask {
            runInRenderThread {
                for (widget in widgets) {
                    var noTarget = true
                    for (sc in screenSurfaces) {
                        if (sc.widgets.contains(widget)) {
                            noTarget = false
                            break
                        }
                    }
                    if (noTarget) {
                        removeWidgetFromEngine(widget, dismiss)
                    }
                }
            }
        }


    }

    /**
     * Always drops the widget from the cache. Only with dismiss does it leave the live and
     * small-video lists and get torn down, in the order unprepare, release, destroy.
     */
    private fun removeWidgetFromEngine(widget:IWidget, dismiss: Boolean) {
        widgets.remove(widget)
        if (dismiss) {
            if (widget.isActive) {
                liveSurface.widgets.remove(widget)
            }
            if (widget.isVisible) {
                smallVideoSurface.widgets.remove(widget)
            }
            widget.unprepare()
            LivingLog.writeLog(TAG,"removeWidget $dismiss ${widget.sourceSurface} ")
            widget.release()
            widget.destroy()
        }
    }

    /**
     * videoWidth and videoHeight are read when the queued event runs, not at this call. isLive is
     * set at once on the caller's thread, before the encoder opens.
     */
    fun startLive(listener: IVideoRecordListener,bitrate: Int, codec: Int) {

        baseGlRenderer.queueEvent {
            val re = baseGlRenderer.openLiveEncode(VideoRecordAdapter(listener), videoWidth, videoHeight, bitrate, 15, 1, codec)
            LivingLog.logVerboseTagged(TAG,"startLive openLiveEncode($videoWidth,$videoHeight) = $re")
        }
        isLive = true
    }

     /**
      * The flag is cleared before the close is queued, so pauseCamera and resumeLive stop touching
      * the encoder straight away.
      */
     fun stopLive(){
        isLive = false
        baseGlRenderer.queueEvent {
            baseGlRenderer.closeLiveEncode()
        }
    }

     fun setHardLiveBitrate(bitrate: Int) {
        baseGlRenderer.queueEvent {
            baseGlRenderer.setLiveBitrate(bitrate)
        }
    }

    /**
     * Touches only the cached widget set, not the live-widget map.
     */
    fun updateWidgetsState(isbackground: Boolean) {
        for (widget in widgets) {
            widget.setMuted(isbackground)
        }
    }

    /**
     * Plain field written by startLive and stopLive. It is read by pauseCamera and by resumeLive's
     * main-thread post.
     */
    private var isLive = false

    /**
     * The old size is captured before any change. The stored size is updated only when both sides
     * exceed 10, but the buffer size, the viewport rescale and the renderer all get width and
     * height as passed. A null surface skips the buffer and rescale steps.
     */
    fun setLiveSurfaceTexture(surface: SurfaceTexture?, width: Int, height: Int, profile: Int) {
        val oldWidth: Int
        val oldHeight: Int
        oldWidth = videoWidth
        oldHeight = videoHeight
        if (width > 10 && height > 10) {
            videoWidth = width
            videoHeight = height
        }
        surface?.setDefaultBufferSize(width, height)
        surface?.let { changeCameraLiveSurfaceSize(oldWidth, oldHeight,width, height) }
        baseGlRenderer.setLiveSurfaceTexture(surface, width, height, profile)
    }

    /**
     * Scales each ready active widget's live viewport by the new/old ratio on each axis. A widget
     * that is not yet ready gets the whole new frame in CLIP mode. Active widgets with no source
     * surface, and ready ones with no live target, are skipped.
     */
    private fun changeCameraLiveSurfaceSize(oldWidth:Int, oldHeight:Int,width: Int, height: Int) {
        LivingLog.writeLog(TAG, "changeCameraLiveSurfaceSize old($oldWidth-$oldHeight) new($width, $height)")
        //适配直播
        if (width == oldWidth && height == oldHeight) {
            return
        }
        runInRenderThread {

            for (widget in widgets.filter { it.isActive}) {

                val source = widget.sourceSurface?:continue

                if (widget.isReady) {
                    val displayPos = source.getTargetRender(baseGlRenderer.liveBaseSurface)?:continue

                    val widthScale = width.toFloat() / oldWidth

                    val heightScale = height.toFloat() / oldHeight

                    // 这里找到之前的显示区域，计算出百分比后，为了通用，换到等比例缩小的区域，重新设置显示区域
                    // 拿到之前的显示区域
                    val viewportX = displayPos.viewportX
                    val viewportY = displayPos.viewportY
                    val viewportWidth = displayPos.viewportWidth
                    val viewportHeight = displayPos.viewportHeight

                    // Origins truncate while sizes round to nearest. From 360x640 to 720x1280 both
                    // scales are 2, so a viewport at (10,20) of 100x200 becomes (20,40) of
                    // 200x400. A width of 33 at scale 1.5 gives 49.5+0.5, which is 50.
                    val newViewportX = (viewportX * widthScale).toInt()
                    val newViewportY = (viewportY * heightScale).toInt()
                    val newViewportWidth = (viewportWidth * widthScale + 0.5f).toInt()
                    val newViewportHeight = (viewportHeight * heightScale + 0.5f).toInt()
                    source.setViewportOnTarget(baseGlRenderer.liveBaseSurface,
                            displayPos.displayMode, newViewportX, newViewportY, newViewportWidth, newViewportHeight)

                } else {
                    source.setViewportOnTarget(
                            baseGlRenderer.liveBaseSurface,
                            BaseRender.DisplayMode.CLIP, 0, 0, width, height
                    )
                }
            }

        }

    }

    /**
     * Nothing happens when the uid is empty or not registered. The map entry itself is left in
     * place.
     */
    fun removeLiveWidget(uid: String?, dismiss: Boolean) {
        val preWidget: LiveWidget? = getLiveWidget(uid)
        if (preWidget != null) {
            removeWidget(preWidget, dismiss)
        }
    }

   /**
    * Each live container gets the flag first, then the host engine if its weak reference still
    * holds.
    */
   fun setMuteLocalAudio(mute: Boolean){
       LogManagerLite.getInstance().log(TAG, "setMute:mMuteLocalAudioStream:$mute");
       getLiveWidgets().values.forEach {
           it.itemContainer.setMute(mute)
       }
       hostInEngine?.get()?.muteLocalAudioStream(mute)
    }

    /**
     * The two flags go to different places: isbackground mutes each live widget's local video,
     * while outOfPk goes to the host engine.
     */
    fun setMuteStreams(outOfPk: Boolean,isbackground: Boolean){
        getLiveWidgets().values.forEach {
            it.muteLocalVideo(isbackground)
        }

        hostInEngine?.get()?.muteLocalVideoStream(outOfPk)
    }

    /**
     * Only the latest recorder is tracked, weakly, for getRecorderListener.
     */
    fun createRecorder(useLandspace:Boolean):IVideoRenderRecorder {
        val r = VideoRenderRecorder()
        recorder = WeakReference(r)
        r.useLandscape = useLandspace
        return r
    }

    /**
     * Writes the red, green and blue bytes of an ARGB int as 0-255 floats at slot position,
     * dropping alpha. For example, 0xFF3366CC gives 51, 102 and 204.
     */
    private fun setColorVertex(color: Int, position: Int, mVerticesColor: FloatArray) {
        mVerticesColor[position * 3 + 0] = (color shr 16 and 0xFF).toFloat() //R
        mVerticesColor[position * 3 + 1] = (color shr 8 and 0xFF).toFloat() //G
        mVerticesColor[position * 3 + 2] = (color shr 0 and 0xFF).toFloat() //B
    }

    /**
     * colors must have at least as many entries as positions, since each position reads the color
     * at the same index. Extra colors are passed on but not turned into vertices. Vertices are
     * built on the caller's thread and applied to the targets on the render thread.
     */
    fun setBackgroundGradient(colors: IntArray, positions: FloatArray, targets:Array<TargetBaseSurface>){
        // 首先计算颜色渐变的顶点坐标
        val mVerticesColor = FloatArray(colors.size * 3)
        for (index in colors.indices) {
            setColorVertex(colors[index], index, mVerticesColor)
        }
        // 接下来计算顶点坐标，坐标在-1~1之间
        val mVertices = FloatArray(positions.size * 4 * 3)
        // Each stop adds two vertices, at the right and left edges (x=1 and x=-1), of six floats
        // each: x, y, R, G, B, A, with colors scaled to 0-1 and alpha 1. y is 1 minus twice the
        // position, so 0 maps to the top (1), 0.5 to 0 and 1 to the bottom (-1).
        for (index in positions.indices) {
            // 右上角顶点
            mVertices[index * 12 + 0] = 1.0f               //pos.x
            mVertices[index * 12 + 1] = 1.0f - positions[index] / 0.5f //pos.y
            mVertices[index * 12 + 2] = mVerticesColor[index * 3 + 0] / 255 //R
            mVertices[index * 12 + 3] = mVerticesColor[index * 3 + 1] / 255 //G
            mVertices[index * 12 + 4] = mVerticesColor[index * 3 + 2] / 255 //B
            mVertices[index * 12 + 5] = 1.0f                                //A

            // 左上角顶点
            mVertices[index * 12 + 6] = -1.0f               //pos.x
            mVertices[index * 12 + 7] = 1.0f - positions[index] / 0.5f //pos.y
            mVertices[index * 12 + 8] = mVerticesColor[index * 3 + 0] / 255 //R
            mVertices[index * 12 + 9] = mVerticesColor[index * 3 + 1] / 255 //G
            mVertices[index * 12 + 10] = mVerticesColor[index * 3 + 2] / 255 //B
            mVertices[index * 12 + 11] = 1.0f
        }
        baseGlRenderer?.queueEvent {
            targets.forEach {
                it.setBackgroundGradient(colors, mVertices)
            }
        }
    }

    /**
     * Runs on the caller's thread, unlike setBackgroundGradient, which queues its change.
     */
    fun refreshSurfaces(targets: Array<TargetBaseSurface>) {
        targets.forEach { it.removeBackgroundGradient() }
    }

    /**
     * Always returns true, because the capture runs later on the render thread. A screen with zero
     * width or height gets no callback at all. Otherwise the listener gets a bitmap, or null on an
     * error or a nonzero return.
     */
    fun snapScreen(screen: TargetScreenSurface, listener:IScreenshotListener):Boolean{
        runInRenderThread {
            val orgWidth = screen.width
            val orgHeight = screen.height
            if (orgWidth == 0 || orgHeight == 0) {
                return@runInRenderThread
            }
            val w: Int
            val h: Int
            // The shorter side becomes 720 and the longer side keeps the ratio by integer
            // division. For example, 1080x1920 gives 720x1280, and 1920x1080 gives 1280x720.
            if (orgWidth > orgHeight) {
                h = DEFAULT_WIDTH
                w = DEFAULT_WIDTH * orgWidth / orgHeight
            } else {
                w = DEFAULT_WIDTH
                h = DEFAULT_WIDTH * orgHeight / orgWidth
            }

            val r = baseGlRenderer.getScreenshot(
                screen.tag, 0, w, h,
                object : BaseGLRenderer.CaptureListener {
                    override fun onCaptured(bitmap: Bitmap): Boolean {
                        listener.onScreenshot(bitmap)
                        return false
                    }

                    override fun onError(code: Int) {
                        listener.onScreenshot(null)
                    }
                })
            if(r != 0){
                listener.onScreenshot(null)
            }
        }
        return true
    }

    /**
     * The live-widget copy is taken once here. The polling Runnable reads that snapshot, so
     * widgets registered later are not polled.
     */
    fun enableAudioVolumeIndication(enable:Boolean,listener:IVideoAudioVolumeListener?){
        val cache = getLiveWidgets()
        cache.values.forEach {
            it.itemContainer.enableAudioVolumeIndication(enable)
        }
        // A Runnable that is already present is unscheduled and rescheduled, and it keeps the
        // snapshot and listener captured when it was built.
        if(enable){
            volumeIndicationTask = if (volumeIndicationTask == null) {
                Runnable {
                    // Runs on the worker every 500 ms. Widgets with a negative level or no render
                    // info are skipped, and the rest are sent from the main thread. A null
                    // listener means the task is not rescheduled after its first run; an empty
                    // list skips the callback but still reschedules.
                    val list = ArrayList<IVideoAudioVolumeListener.AudioVolumeInfo>()
                    for (key in cache.keys) {
                        val liveWidget = cache[key]
                        if (liveWidget == null) {
                            continue
                        } else {
                            val i = liveWidget.itemContainer.audioVolumeIndication
                            if (i < 0) {
                                continue
                            }
                            val info = liveWidget.itemContainer.renderItemInfo
                            if(info != null){
                                val renderInfo = IVideoAudioVolumeListener.AudioVolumeInfo(info.uid, i)
                                list.add(renderInfo)
                            }
                        }
                    }
                    mainHandler.post{
                        if(listener != null){
                            if(list.isNotEmpty()){
                                listener.onAudioVolumeIndication(list.toTypedArray())
                            }
                            // Rechecked on the main thread, so a disable that ran after this post
                            // stops the chain.
                            if(volumeIndicationTask != null){
                                handler.postDelayed(volumeIndicationTask!!, 500)
                            }
                        }
                    }
                }
            } else {
                handler.removeCallbacks(volumeIndicationTask)
                volumeIndicationTask
            }
            handler.postDelayed(volumeIndicationTask!!, 500)
        } else {
            // Clearing the field also stops a main-thread post that is already queued from
            // rescheduling.
            if (volumeIndicationTask != null) {
                handler.removeCallbacks(volumeIndicationTask)
                volumeIndicationTask = null
            }
        }
    }

    /**
     * Returning to the foreground refreshes widget owners on every screen through the worker and
     * render thread. In both cases, the container state is set on the caller's thread.
     */
    fun setInBackground(isbackground: Boolean){
        if(!isbackground){
            addEngineTask{
                runInRenderThread {
                    for (sc in screenSurfaces) {
                        sc.refreshWidgetOwners()
                    }
                }
            }
        }
        getLiveWidgets().values.forEach {
            it.itemContainer.setInBackground(isbackground)
        }
    }

    /**
     * Makes the same container update without the screen refresh.
     */
    fun setContainersInBackground(isbackground: Boolean) {
        getLiveWidgets().values.forEach {
            it.itemContainer.setInBackground(isbackground)
        }
    }

    /**
     * Stops every live container's camera. The encoder is paused directly on this thread, and only
     * while live.
     */
    fun pauseCamera(){

        getLiveWidgets().values.forEach {
            it.itemContainer.stopCamera()
        }

        if (isLive) {
            baseGlRenderer.pauseLiveEncode()
        }
    }

    /**
     * Only containers whose render info marks them as camera are restarted. The encoder resume is
     * posted to the main looper, and isLive is checked there.
     */
    fun resumeLive(){
        getLiveWidgets().values.forEach{
            val container = it.itemContainer
            val itemInfo = container.renderItemInfo
            if (itemInfo?.isCamera == true) {
                container.start(0)
            }
        }
        mainHandler.post ({
            if (isLive) {
                baseGlRenderer.resumeLiveEncode()
            }
        })
    }

    /**
     * One-to-one mapping, and any other constant throws NotImplementedError. toAppDisplayMode is
     * its inverse.
     */
    fun toDisplayMode(displayMode: DisplayMode): BaseRender.DisplayMode {
        return when(displayMode){
            DisplayMode.FULL -> BaseRender.DisplayMode.FULL
            DisplayMode.CLIP -> BaseRender.DisplayMode.CLIP
            DisplayMode.FIT -> BaseRender.DisplayMode.FIT
            DisplayMode.LANDSCAPE -> BaseRender.DisplayMode.LANDSCAPE
            DisplayMode.PORTRAIT -> BaseRender.DisplayMode.PORTRAIT
            else -> throw NotImplementedError("displayMode=${displayMode}")
        }
    }

    fun toAppDisplayMode(displayMode: BaseRender.DisplayMode): DisplayMode {
        return when(displayMode){
            BaseRender.DisplayMode.FULL -> DisplayMode.FULL
            BaseRender.DisplayMode.CLIP -> DisplayMode.CLIP
            BaseRender.DisplayMode.FIT -> DisplayMode.FIT
            BaseRender.DisplayMode.LANDSCAPE -> DisplayMode.LANDSCAPE
            BaseRender.DisplayMode.PORTRAIT -> DisplayMode.PORTRAIT
            else -> throw NotImplementedError("displayMode=${displayMode}")
        }
    }

    /**
     * Notifies every registered screen, then the live and small-video lists, on the render thread.
     */
    fun onWidgetZorderChanged(item:IWidget){
        addEngineTask {
            runInRenderThread {
                for (sc in screenSurfaces) {
                    sc.onWidgetZorderChanged(item)
                }
                liveSurface.onWidgetZorderChanged(item)
                smallVideoSurface.onWidgetZorderChanged(item)
            }
        }
    }

    /**
     * A null bitmap means no image was captured.
     */
    interface IScreenshotListener {
        fun onScreenshot(bitmap: Bitmap?)
    }

    /**
     * Replaces any widget already stored under the same uid.
     */
    fun putLiveWidget(uid: String, liveWidget: LiveWidget) {
        synchronized(liveWidgets) {
            liveWidgets.put(uid, liveWidget)
        }
    }

    /**
     * Only the map entry is removed. The widget stays on any screens or lists until removeWidget
     * is called.
     */
    fun unregisterLiveWidget(uid: String) {
        synchronized(liveWidgets) {
            liveWidgets.remove(uid)
        }
    }
}
