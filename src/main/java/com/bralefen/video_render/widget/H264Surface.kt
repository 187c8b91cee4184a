/*
 * Plays a stream from a URL with a video-cloud player and draws its frames into the SurfaceTexture
 * that the base surface class creates. setData queues player creation, data-source setup, listener
 * registration and prepareAsync on the render engine's task queue, and the prepared listener then
 * queues start. When the texture is created it is handed to the player through setSurface, and
 * video-size callbacks later resize the player viewport and the texture buffer. Nearly every
 * player call runs as an engine task, while the surfaceTexture, videoWidth and videoHeight fields
 * are written directly from callbacks and read inside those tasks.
 */
package com.bralefen.video_render.widget

import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpConstant
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.player.QHVCPlayerCache
import com.bribenor.SurfaceTextureBaseSurface
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay
import com.qihoo.videocloud.IQHVCPlayer
import com.qihoo.videocloud.QHVCPlayer

class H264Surface(handler: Handler? = null) : SurfaceTextureBaseSurface(), ILiveCloudDisplay {
    private val TAG = "H264Surface"

    private val bizName = "short_video_bralefen"

    var handler: Handler? = handler
    private var mainHandler: Handler? = null
    private var player: QHVCPlayer? = null

    private var playing = false
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0

    private var surfaceTexture: SurfaceTexture? = null

    private val surfaceListener: SurfaceTextureListener = object : SurfaceTextureListener {

        override fun onSurfaceTextureCreated(surface: SurfaceTexture) {
            // The size is applied here only if a size callback has already arrived; otherwise
            // videoSizeListener applies it once the player reports one.
            setSurface("h264", surface)
            if (videoWidth > 0 && videoHeight > 0) {
                setSurfaceSize(videoWidth, videoHeight)
                surfaceTexture?.setDefaultBufferSize(videoWidth, videoHeight)
            }
        }

        override fun onSurfaceTextureUpdating(surface: SurfaceTexture) {}

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return false
        }

        override fun onFrameAvailable(surface: SurfaceTexture) {}

    }

    init {
        // surfaceListener must stay declared above this block, because Kotlin runs property
        // initializers and init blocks in source order and would otherwise pass a null listener.
        super.init(handler, surfaceListener)
    }

    override fun setHandle(l: Long) {

    }

    override fun startRender() {
    }

    override fun stopRender() {
    }


    /**
     * Once prepareAsync finishes, this queues player.start, so playback begins without a separate
     * start call.
     */
    private val preparedListener = IQHVCPlayer.OnPreparedListener { start() }

    /**
     * Info code 2010 hands the current texture back to the player under the tag "query". Code 2014
     * calls setSurface with no surface, which also clears surfaceTexture, so a later 2010 finds
     * nothing to reattach until onSurfaceTextureCreated sets the texture again.
     */
    private val infoListener = IQHVCPlayer.OnInfoListener { id, what, arg2 ->
        when (what) {
            2010 -> {
                if (surfaceTexture != null) {
                    setSurface("query", surfaceTexture)
                }
            }
            2014 -> setSurface("pause")
        }

    }
    private val bufferingListener = object : IQHVCPlayer.OnBufferingEventListener {
        override fun onBufferingProgress(percent: Int, context: Int) {
        }

        override fun onBufferingStart(type: Int) {
        }

        override fun onBufferingStop(type: Int) {
        }
    }
    private val completionListener = object : IQHVCPlayer.OnCompletionListener {
        override fun onCompletion(arg0: Int) {
            // Completion queues a seek to position 0 on the engine queue.
            seekTo(0)
        }

    }
    private val videoSizeListener = object : IQHVCPlayer.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(what: Int, width: Int, height: Int) {
            // A zero dimension is ignored, so the viewport and buffer are never sized to 0. For a
            // 720x1280 report, the viewport becomes (0, 0, 720, 1280) on the engine queue and the
            // texture buffer becomes 720x1280 on the render thread.
            if (width != 0 && height != 0) {
                videoWidth = width
                videoHeight = height
                VideoRenderEngine.addEngineTask {
                    player?.setSurfaceViewport(0, 0, width, height)
                }
                VideoRenderEngine.runInRenderThread {
                    setSurfaceSize(width, height)
                    surfaceTexture?.setDefaultBufferSize(width, height)
                }
            }
        }
    }
    private val errorListener = object : IQHVCPlayer.OnErrorListener {
        override fun onError(source: Int, what: Int, extra: Int): Boolean {
            //错误回调处理
            return false
        }

    }

    /**
     * Creates the player lazily with the application context and reuses it until stopPlayer clears
     * the field.
     */
    private fun ensurePlayer() {
        if (player == null) {
            player = QHVCPlayer(AppEnvLite.getAppContext())
        }
    }


    /**
     * All the work runs later as an engine task, so the false returned at the end is produced
     * before setup even starts.
     */
    fun setData(playUrl: String): Boolean {
        VideoRenderEngine.addEngineTask {
            playing = true
            ensurePlayer()
            player?.let {
                it.setDisplay(this)
                // The same URL is passed as both arguments, with the Gift cache level's ordinal;
                // the resolved value is the source given to setDataSource.
                val src = QHVCPlayerCache.resolvePlayUrl(
                    playUrl,
                    playUrl,
                    QHVCPlayerCache.CACHE_LEVEL.Gift.ordinal
                )
                try {
                    val extData = HashMap<String, Any>()
                    // The decode mode depends only on API level: 11 on Android N (API 24) or
                    // newer, and 10 below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        extData["com.qihoo.videocloud.QHVCPlayer.decodeMode"] = 11
                    } else {
                        extData["com.qihoo.videocloud.QHVCPlayer.decodeMode"] = 10
                    }

                    extData["com.qihoo.videocloud.QHVCPlayer.streamType"] = "all"

                    // In the test environment the test schedule URL is always set; otherwise the
                    // key is added only when the production URL is non-empty.
                    if (HttpConstant.testEnvironment) {
                        extData["com.qihoo.videocloud.QHVCPlayer.scheduleUrl"] =
                            VideoRenderSurfaceViewPlugin.scheduleUrlTest

                    } else {
                        if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)) {
                            extData["com.qihoo.videocloud.QHVCPlayer.scheduleUrl"] =
                                VideoRenderSurfaceViewPlugin.scheduleUrl
                        }
                    }
                    it.setDataSource(1, src, bizName, extData)
                } catch (e: Exception) {
                    LivingLog.logError(TAG, "setDataSource $playUrl", e)
                    // Leaving the let block here skips listener registration and prepareAsync, but
                    // the player stays created and playing stays true.
                    return@let
                }
                // Listeners are attached after setDataSource and before prepareAsync, so
                // preparedListener is in place when preparation completes.
                it.setOnPreparedListener(preparedListener)
                it.setOnInfoListener(infoListener)
                it.setOnBufferingEventListener(bufferingListener)
                it.setOnCompletionListener(completionListener)
                it.setOnErrorListener(errorListener)
                it.setOnVideoSizeChangedListener(videoSizeListener)

                it.prepareAsync()
            }


        }
        return false
    }

    private fun stopPlayer() {
        // The field is cleared right away, so engine tasks queued after this point find no player
        // and do nothing. The teardown itself runs on the queue through the captured reference,
        // clearing listeners before stop and release.
        val p = player
        player = null
        VideoRenderEngine.addEngineTask {
            p?.apply {
                setOnAudioPCMListener(null)
                setOnPreparedListener(null)
                setOnInfoListener(null)
                setOnBufferingEventListener(null)
                setOnCompletionListener(null)
                setOnErrorListener(null)
                setOnVideoSizeChangedListener(null)
                setOnSeiMetaListener(null)
                setOnCustomizeSeiMetaListener(null)
                stop(0)
                release()
                setDisplay(null)
            }
            playing = false
        }
    }

    fun setSurface(from: String, surface: SurfaceTexture? = null) {
        // The field is overwritten immediately, even with null. The queued task reads videoWidth
        // and videoHeight when it runs, so before any size is known the viewport is 0x0.
        surfaceTexture = surface
        VideoRenderEngine.addEngineTask {
            player?.setSurfaceViewport(0, 0, videoWidth, videoHeight)
            player?.setSurface(from, surface)
        }
    }

    override fun release() {
        super.release()

        // stopPlayer's teardown task is queued ahead of the texture-release task below.
        stopPlayer()
        mainHandler = null

        val st = surfaceTexture
        surfaceTexture = null
        VideoRenderEngine.addEngineTask {
            st?.release()
        }

    }

    fun prepareAsync() {
        VideoRenderEngine.addEngineTask {
            player?.prepareAsync()
        }
    }

    fun start() {
        VideoRenderEngine.addEngineTask {
            player?.start()
        }
    }

    fun pause() {
        VideoRenderEngine.addEngineTask {
            player?.pause()
        }
    }

    /**
     * This releases the player rather than halting it; a later setData builds a new one through
     * ensurePlayer.
     */
    fun stop() {
        stopPlayer()
    }


    fun seekTo(ms: Int = 0) {
        VideoRenderEngine.addEngineTask {
            player?.seekTo(ms)
        }
    }
}
