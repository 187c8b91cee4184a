/*
 * Binds a video render item to a SurfaceTexture-backed surface, starts the item once the texture
 * exists, and reports its first frame. bindRenderItem stores the item and info, calls init with
 * the main-looper handler and the texture listener, and arms a delayed timeout message.
 * onFrameAvailable cancels that message and fires onFirstFrameReady once while the pending flag is
 * set. If the timeout runs first, the engine's warning listener receives the info's sn. The
 * surfaceWidth and surfaceHeight fields are shared by setSurfaceSize and texture creation, and a
 * per-target map answers isSurfaceVisible.
 */
package com.bralefen.video_render.widget

import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.bralefen.base.WeakHandler
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IVideoRenderItem
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.SurfaceTextureBaseSurface

class LiveWidgetSurface(private val listener: LiveWidgetSurfaceListener) : SurfaceTextureBaseSurface(), WeakHandler.IHandler {

    interface LiveWidgetSurfaceListener {
        fun onFirstFrameReady()
    }

    interface LiveWidgetSurfaceUpdateFrameListener {
        fun onFrameUpdated()
    }

    private val tag = LiveWidgetSurface::class.java.simpleName

    private var renderItem: IVideoRenderItem? = null
    private var renderItemInfo: RenderItemInfo? = null

    private var updateFrameListener: LiveWidgetSurfaceUpdateFrameListener? = null
    /**
     * Runs the timeout message and the posted buffer-size update on the main thread.
     */
    private var handler: WeakHandler? = WeakHandler(this, Looper.getMainLooper())
    private val MSG_TIMEOUT = 6

    private var lastInitTime: Long = 0
    private val TIMEOUT = 3000L

    private var landMode: Boolean = false

    /**
     * While true, the next frame (with info bound) triggers onFirstFrameReady. It is cleared right
     * after, so later frames only reach updateFrameListener.
     */
    private var frameUpdatePending = true

    /**
     * Starts at 720x1280. Texture creation replaces it with the item's video size when both
     * dimensions are positive.
     */
    private var surfaceWidth = 720

    private var surfaceHeight = 1280

    fun getListener() = listener

    fun getSurfaceWidth2() = surfaceWidth

    fun setSurfaceWidth(w: Int) {
        surfaceWidth = w
    }

    fun getSurfaceHeight2() = surfaceHeight

    fun setSurfaceHeight(h: Int) {
        surfaceHeight = h
    }

    fun setLandMode(land: Boolean) {
        landMode = land
    }

    fun isLandMode() = landMode

    fun setUpdateFrameListener(listener: LiveWidgetSurfaceUpdateFrameListener?) {
        this.updateFrameListener = listener
    }

    fun getUpdateFrameListener() = this.updateFrameListener

    /**
     * Returns -1 when either argument is null or init fails, and 0 otherwise. Item and info are
     * stored before init so the texture callback can find them.
     */
    fun bindRenderItem(item: IVideoRenderItem?, info: RenderItemInfo?): Int {
        if (item == null || info == null) {
            LivingLog.logWarn(tag, "init error. " + " item=" + item + "  info=" + info)
            return -1
        }

        this.renderItem = item
        this.renderItemInfo = info
        frameUpdatePending = true

        if (init(handler, mSurfaceTextureListener) < 0) {
            return -1
        }

        setSurfaceSize(surfaceWidth, surfaceHeight)

        lastInitTime = System.currentTimeMillis()

        // Removing first leaves only one pending timeout, so a rebind restarts the 3000 ms window.
        handler?.removeMessages(MSG_TIMEOUT)
        handler?.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT)

        return 0
    }

    /**
     * Re-arms the flag so the next frame fires onFirstFrameReady again.
     */
    fun requestFrameUpdate() {
        frameUpdatePending = true
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            MSG_TIMEOUT -> {
                notifyFirstFrameTimeout()
            }
        }
    }

    private fun notifyFirstFrameTimeout() {
        try {
            val now = System.currentTimeMillis()
            // Elapsed time is measured from the latest bind. For example, a bind at t=0 and a
            // rebind at t=2000 give 1000 ms at t=3000, which is below the limit, so no warning is
            // sent.
            if (now - lastInitTime >= TIMEOUT) {
                val warningListener = VideoRenderEngine.getWarningListener() ?: return
                val renderItemInfo = renderItemInfo ?: return
                val sn = renderItemInfo.sn
                // No warning is sent when sn is null or empty.
                if (TextUtils.isEmpty(sn)) {
                    return
                }
                warningListener.onPlayerFirstFrameTimeout(sn)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private val mSurfaceTextureListener = object : SurfaceTextureListener {
        override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
            LivingLog.writeLog(tag, "onSurfaceTextureCreated mSurfaceTextureListener=$this this=${this@LiveWidgetSurface}")
            // A texture created with nothing bound is released on the render thread, and no item
            // is started.
            if (renderItem == null && renderItemInfo == null) {
                LivingLog.writeLog(tag, "onSurfaceTextureCreated mRenderItem == null && mRenderItemInfo == null release. this=${this@LiveWidgetSurface}")
                VideoRenderEngine.runInRenderThread {
                    VideoRenderEngine.baseGlRenderer.releaseBaseSurface(this@LiveWidgetSurface)
                }
                return
            }

            frameUpdatePending = true

            renderItem?.let {
                val videoWidth = it.getVideoWidth()
                val videoHeight = it.getVideoHeight()
                // A 0x0 size from a video not yet sized keeps the previous dimensions.
                if (videoWidth > 0 && videoHeight > 0) {
                    setSurfaceWidth(videoWidth)
                    setSurfaceHeight(videoHeight)
                }
            }

            // The buffer size and the size notification run later on the main thread.
            // setSurfaceSize runs on the render thread. Each reads the fields when it runs.
            handler?.post {
                try {
                    if (surfaceTexture != null && mSurfaceTexture != null && getSurfaceWidth2() > 0 && getSurfaceHeight2() > 0) {
                        mSurfaceTexture!!.setDefaultBufferSize(getSurfaceWidth2(), getSurfaceHeight2())
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                renderItem?.onSurfaceTextureSizeChanged(getSurfaceWidth2(), getSurfaceHeight2())
            }

            VideoRenderEngine.runInRenderThread {
                setSurfaceSize(getSurfaceWidth2(), getSurfaceHeight2())
            }

            // Info is set before attach, and land mode before start(0). An exception here is only
            // printed, so the item may never produce frames, and then the timeout warning fires.
            try {
                renderItem?.let {
                    it.setRenderInfo(renderItemInfo)
                    it.attach(surfaceTexture, getSurfaceWidth2(), getSurfaceHeight2())
                    it.cameraControl
                    it.setLandMode(isLandMode())
                    it.start(0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // Drops the pending timeout and any size update not yet run.
            handler?.removeCallbacksAndMessages(null)

            // With an item bound, the item detaches the texture. Without one, the texture is
            // released here.
            renderItem?.let {
                it.detach(surfaceTexture)
            } ?: run {
                surfaceTexture.release()
            }

            return false
        }

        override fun onSurfaceTextureUpdating(surfaceTexture: SurfaceTexture) {

        }

        override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
            // Any frame, including the first, cancels the first-frame timeout.
            handler?.removeMessages(MSG_TIMEOUT)
            if (frameUpdatePending && renderItemInfo != null) {
                frameUpdatePending = false
                listener.onFirstFrameReady()
            }

            // Called on every frame, whether or not it was the first.
            updateFrameListener?.onFrameUpdated()
        }
    }

    /**
     * Records the last visibility set per target. Targets never set read as visible.
     */
    private val visibilityMap = HashMap<BaseSurface?, Boolean>(3)

    override fun setViewportOnTarget(targetSurface: BaseSurface?, displayMode: BaseRender.DisplayMode, x: Int, y: Int, w: Int, h: Int): Int {
        if (targetSurface == null) {
            return -1
        } else {
            return super.setViewportOnTarget(targetSurface, displayMode, x, y, w, h)
        }
    }

    override fun setVisibleOnTarget(targetSurface: BaseSurface?, visible: Boolean): Int {
        if (targetSurface == null) {
            Log.e(tag, "setVisibleOnTarget targetSurface=null", NullPointerException("log"))
            return -1
        }
        // The parent's result is returned even if recording into the map fails.
        val index = super.setVisibleOnTarget(targetSurface, visible)
        try {
            visibilityMap.put(targetSurface, visible)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return index
    }

    override fun isSurfaceVisible(targetSurface: BaseSurface?): Boolean {
        return try {
            visibilityMap[targetSurface] ?: true
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * Logs a stack trace on each call. It stores the size so the getters reflect it, and resizes
     * the texture buffer when a texture exists.
     */
    override fun setSurfaceSize(width: Int, height: Int): Int {
        LivingLog.logException(tag, "setSurfaceSize w=$width h=$height mSurfaceTexture=$mSurfaceTexture tid=${Thread.currentThread().id}", Exception("log"))
        surfaceWidth = width
        surfaceHeight = height
        mSurfaceTexture?.setDefaultBufferSize(width, height)
        return super.setSurfaceSize(width, height)
    }

    override fun release() {
        //父类处理了回收的
        super.release()
    }

}
