/*
 * Ties one live stream, described by a RenderItemInfo, to an off-screen render surface and passes
 * player events on to app listeners. prepare registers the widget with VideoRenderEngine under its
 * uid, creates a LiveWidgetSurface sized to width and height, binds it to the item container, and
 * only then sets itself as the container's callback. unprepare removes the registration and stops
 * the container, while release frees the surface through the engine's GL renderer. Most player
 * events are forwarded unchanged, but first-frame delivery is posted to the main handler and
 * surface resizing runs on the render thread.
 */
package com.bralefen.video_render.widget

import android.util.Log
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IPlayerNetStatsListener
import com.bralefen.video_render.IVideoRenderItemCallback
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.VideoRenderItemContainer
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface
import java.nio.ByteBuffer

open class LiveWidget(renderItemInfo: RenderItemInfo, visible: Boolean, keepRatio: Boolean, zOrder: Int) : BaseWidget(visible, keepRatio, false), IVideoRenderItemCallback, LiveWidgetSurface.LiveWidgetSurfaceListener {
    private val tag = "LiveWidget"
    protected var renderItemInfo = renderItemInfo
    val itemContainer = VideoRenderItemContainer(AppEnvLite.getAppContext())
    var width = 720
    var height = 1280
    /**
     * Setting a listener replays the cached 2001 event, so a listener attached after the player
     * already reported it still receives it; setting null only clears the field.
     */
    var listener: LiveWidgetListener? = null
        set(value) {
            field = value
            if (value == null) return
            // Replay the cached 2001 info event to the newly set listener
            if (lastInfoCode == 2001) {
                value.onInfo(lastInfoCode, lastInfoValue)
            }
        }
    var netStatsListener: IPlayerNetStatsListener? = null
    private var zOrder = zOrder

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return zOrder
    }

    /**
     * Stays -1 until onInfo sees code 2001. Only that code is cached, and each later 2001 event
     * overwrites the stored value.
     */
    private var lastInfoCode = -1
    private var lastInfoValue = -1L;

    protected var liveSurface: LiveWidgetSurface? = null

    /**
     * The container callback is set last, so container events reach this widget only after the
     * bind succeeded. A nonzero bind code returns false with the widget already registered and
     * liveSurface already assigned.
     */
    override fun prepare(): Boolean {
        super.prepare()

        VideoRenderEngine.putLiveWidget(renderItemInfo.uid, this)

        liveSurface = LiveWidgetSurface(this)
        liveSurface!!.setSurfaceWidth(width)
        liveSurface!!.setSurfaceHeight(height)
        liveSurface!!.setLandMode(audioOnly)
        val code = liveSurface!!.bindRenderItem(itemContainer, renderItemInfo)
        if (code != 0) {
            Log.e(tag, "surface init error=$code")
            return false
        }
        // A frame listener assigned before prepare could not reach a surface in its setter, so it
        // is wired to the new surface here.
        liveWidgetUpdateFrameListener?.let {
            liveSurface!!.setUpdateFrameListener(object : LiveWidgetSurface.LiveWidgetSurfaceUpdateFrameListener {
                override fun onFrameUpdated() {
                    it.onUpdateFrame()
                }
            })
        }

        itemContainer.setCallback(this)
        return true
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return liveSurface
    }

    override fun release() {
        // liveSurface is nulled after release, so a second call returns early instead of releasing
        // the same surface twice.
        if (liveSurface == null) return
        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(liveSurface)
        liveSurface = null
    }

    override fun bindScreen(screen: TargetScreenSurface) {
        LivingLog.writeLog(tag, "onAttachScreen target=$screen surface=$liveSurface $this")
        // Asks the surface for a fresh frame before the screen is bound.
        liveSurface?.requestFrameUpdate()
        super.bindScreen(screen)
    }

    override fun onPlayerNetStats(type: Int, minNetSpeed: Long, maxNetSpeed: Long, avgNetSpeed: Long, minRtmpDelay: Long, maxRtmpDelay: Long, avgRtmpDelay: Long, minSdkRecvSize: Long, maxSdkRecvSize: Long, avgSdkRecvSize: Long) {
        netStatsListener?.onPlayerNetStats(type, minNetSpeed, maxNetSpeed, avgNetSpeed, minRtmpDelay, maxRtmpDelay, avgRtmpDelay, minSdkRecvSize, maxSdkRecvSize, avgSdkRecvSize)
    }

    override fun unprepare() {
        super.unprepare()

        VideoRenderEngine.unregisterLiveWidget(renderItemInfo.uid)

        itemContainer.stop(0)
        itemContainer.setRenderInfo(null)
    }

    override fun toString(): String {
        return "LiveWidget: $renderItemInfo"
    }

    override fun onFirstFrameReady() {
        LivingLog.writeLog(tag, "onFirstFrameAvailable uid=${renderItemInfo.uid} sn=${renderItemInfo.sn} renderType=${renderItemInfo.renderType} $listener")
        // The listener is checked here and read again inside the posted block, since it may change
        // before the block runs.
        if (listener == null) return

        VideoRenderEngine.mainHandler.post {
            listener?.onSizeChanged(width, height)
            // If the container has no render info, the size callback still fires but the
            // first-frame callback is skipped.
            val type = itemContainer.renderItemInfo?.renderType ?: return@post
            listener?.onFirstFrameAvailable(itemContainer.renderItemInfo?.uid,
                    itemContainer.renderItemInfo?.sn, type)
        }
    }

    override fun onCompletion() {
        listener?.onCompletion()
    }

    /**
     * The listener gets every info code, but only 2001 is cached for replay.
     */
    override fun onInfo(info: Int, arg: Long) {
        if (info == 2001) {
            lastInfoCode = info
            lastInfoValue = arg
        }
        listener?.onInfo(info, arg)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        LivingLog.writeLog(tag, "onSizeChanged uid=${renderItemInfo.uid} sn=${renderItemInfo.sn} oldWidth=${this.width} newWidth=$width, oldHeight=${this.height} newHeight=$height  $listener")
        // A repeated size is ignored, e.g. a first report of 720x1280 matches the defaults, so
        // nothing is resized and no listener call is made.
        if (this.width == width && this.height == height) return
        this.width = width
        this.height = height
        // Only the surface resize is deferred to the render thread. The fields, container and
        // listener are updated on the calling thread, so the new size can be visible before the
        // surface has it.
        VideoRenderEngine.runInRenderThread {
            liveSurface?.setSurfaceSize(width, height)
        }
        itemContainer.onSurfaceTextureSizeChanged(width, height)
        listener?.onSizeChanged(width, height)
    }

    override fun onSeiMeta(seiMeta: String?, type: Int, dts: Long, data: ByteArray?) {
        listener?.onSeiMeta(seiMeta, type, dts, data)
    }

    override fun onCapAudioPCM(type: Int, sampleRate: Int, data: ByteBuffer?, pts: Long, channels: Int, format: Int, size: Int) {
        VideoRenderEngine.getRecorderListener()?.onCapAudioPCM(type, sampleRate, data, pts, channels, format, size)
    }

    override fun onCustomizeSeiMeta(type: Int, data: ByteArray?, extra: ByteArray?) {
    }

    override fun onCapAudioPCM(buf: ByteArray?, ms: Int, channelCount: Int, sampleRateInHz: Int) {
        VideoRenderEngine.getRecorderListener()?.onCapAudioPCM(buf, ms, channelCount, sampleRateInHz)
    }

    override fun onBufferingStart() {
        listener?.onBufferingStart(itemContainer.renderItemInfo?.uid,
                itemContainer.renderItemInfo?.sn)
    }

    override fun onBufferingStop() {
        listener?.onBufferingStop(itemContainer.renderItemInfo?.uid,
                itemContainer.renderItemInfo?.sn)
    }


    override fun onBufferingProgress(progress: Int) {
        listener?.onBufferingProgress(itemContainer.renderItemInfo?.uid,
                itemContainer.renderItemInfo?.sn, progress)
    }

    override fun onError(error: Int, arg: Long) {
        listener?.onError(error, arg)
    }

    override fun onTargetFrame(byteArr: ByteArray?, rgbSize: Int, length: Int) {
        listener?.onTargetFrame(byteArr, rgbSize, length)
    }

    override fun onBlurStarted() {

    }

    override fun onBlurStoped() {
    }

    override fun onByteEffectError(code: Int, arg: Any?) {

    }

    override fun setMuted(muted: Boolean) {
        super.setMuted(muted)
        itemContainer.setAudioMode(muted)
    }

    /**
     * Every touch event is reported as consumed, whatever the action or mode.
     */
    override fun onTouchEvent(screen: TargetScreenSurface, action: Int, mode: Int): Boolean {
        return true
    }

    /**
     * Stores the new info and asks the engine to renew this widget's surface.
     */
    open fun updateLive(renderItemInfo: RenderItemInfo) {
        if (itemContainer.equals(renderItemInfo)) {
            return
        }
        // The exception is created only so the log records the call stack. It is never thrown.
        LivingLog.logException(tag, "updateLive old=${this.renderItemInfo} new=$renderItemInfo", Exception("log"))
        this.renderItemInfo = renderItemInfo
        VideoRenderEngine.renewSurface(this)
    }

    open fun muteLocalVideo(mute: Boolean) {
        itemContainer.muteLocalVideoStream(mute)
    }

    open fun setMute(mute: Boolean) {
        itemContainer.setMute(mute)
    }

    fun getCurrentStreamTime(): Long {
        return itemContainer.currentStreamTime
    }

    fun startRecordAudio() {
        itemContainer.startRecordAudio()
    }

    fun stopRecordAac() {
        itemContainer.stopRecordAAC()
    }

    open fun getMediaInformation(): MutableMap<String, Any>? {
        return itemContainer.mediaInformation
    }

    fun getUid(): String? {
        return renderItemInfo.uid
    }

    /**
     * Changes the existing RenderItemInfo in place and then passes that same object to updateLive.
     */
    fun updateStream(channel: String, sn: String, usign: String) {
        this.renderItemInfo.channel = channel
        this.renderItemInfo.sn = sn
        this.renderItemInfo.usign = usign
        updateLive(this.renderItemInfo)
    }

    /**
     * Read by prepare, which passes it to the surface as land mode.
     */
    open var audioOnly = false


    /**
     * Takes effect on the current surface at once. If no surface exists yet, prepare applies the
     * stored listener later.
     */
    var liveWidgetUpdateFrameListener: LiveWidgetUpdateFrameListener? = null
        set(value) {
            field = value
            if (value == null) {
                liveSurface?.setUpdateFrameListener(null)
            }
            else {
                liveSurface?.setUpdateFrameListener(object : LiveWidgetSurface.LiveWidgetSurfaceUpdateFrameListener {
                    override fun onFrameUpdated() {
                        value.onUpdateFrame()
                    }
                })
            }
        }

    interface LiveWidgetUpdateFrameListener {
        fun onUpdateFrame()
    }
}
