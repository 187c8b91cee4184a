/*
 * Plays an H5 video request as a render widget. prepare normalises the loop count and picks the
 * local file or the URL. It then builds an H264 or a WebM surface according to playVideoInfo.type,
 * and keeps that one object both as the renderer's source surface and as the play control. The
 * state listener ends playback: completion marks the info finished and an error reports failure,
 * both through listener.a, and then stop removes the widget from VideoRenderEngine and drops
 * playControl. pause, resume, mute and the same-video check act through playControl and do nothing
 * once it is null; release frees the surface.
 */
package com.bralefen.video_render.widget

import android.text.TextUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.h5video.IH5PlayVideoListener
import com.bralefen.info.H5PlayVideoInfo
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.H264VideoBaseSurface
import com.bralefen.video_render.gift.IH5PlayContorlInterface
import com.bralefen.video_render.gift.IH5PlayStateListener
import com.bralefen.video_render.gift.WebmVideoBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.SurfaceTextureBaseSurface

/**
 * The constructor's zOrder holds this widget's z-order: setZOrder writes it and getZOrder2 reads
 * it.
 */
class H5VideoPlayerWidget constructor(
    var playVideoInfo: H5PlayVideoInfo,
    val listener: IH5PlayVideoListener,
    private var zOrder: Int
) : BaseWidget(true, false, true) {

    /**
     * Null until a prepare succeeds and again after release; stop leaves it set.
     */
    var surface: SurfaceTextureBaseSurface? = null
    var playControl: IH5PlayContorlInterface? = null

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return this.zOrder
    }

    override fun prepare(): Boolean {
        super.prepare()

        // Normalises loopCount before it reaches a player: 0 becomes 1, any negative becomes 0, positive
        // values are kept.
        if (playVideoInfo.loopCount.toInt() == 0) {
            playVideoInfo.loopCount = 1
        } else if (playVideoInfo.loopCount < 0) {
            playVideoInfo.loopCount = 0
        }

        var url = playVideoInfo.url
        var fromUrl = true;
        // localPath is preferred over url only when it is non-empty and FileUtilsLite.fileExists accepts it; fromUrl
        // tells the player which source it got.
        if (!TextUtils.isEmpty(playVideoInfo.localPath) && FileUtilsLite.fileExists(playVideoInfo.localPath)) {
            url = playVideoInfo.localPath
            fromUrl = false;
        }

        when (playVideoInfo.type) {
            "h264" -> {
                // Built with the app context and the engine handler, then initialised from url
                // with the normalised loop count and the source flag.
                val h264BaseSurface = H264VideoBaseSurface(AppEnvLite.getAppContext(), VideoRenderEngine.handler)
                h264BaseSurface.setVideoInfo(playVideoInfo)
                val result = h264BaseSurface.initPlayerWithUrl(url, playVideoInfo.loopCount, fromUrl)
                h264BaseSurface.setStateListener(stateListener)
                // A negative init result hands the surface back to the renderer and fails prepare;
                // in this branch the listener is not told.
                if (result < 0) {
                    VideoRenderEngine.baseGlRenderer.releaseBaseSurface(h264BaseSurface)
                    return false
                }
                playControl = h264BaseSurface
                surface = h264BaseSurface
            }
            "webm" -> {
                // Unlike the H264 path, url, md5 and loop count go to the constructor, and init
                // takes no arguments.
                val webmVideoBaseSurface = WebmVideoBaseSurface(url, playVideoInfo.md5, playVideoInfo.loopCount)
                webmVideoBaseSurface.setVideoInfo(playVideoInfo)
                val result = webmVideoBaseSurface.init()
                webmVideoBaseSurface.setStateListener(stateListener);
                if (result < 0) {
                    VideoRenderEngine.baseGlRenderer.releaseBaseSurface(webmVideoBaseSurface)
                    notifyFailed(playVideoInfo, result)
                    return false
                }
                playControl = webmVideoBaseSurface
                surface = webmVideoBaseSurface
            }
        }

        return true
    }

    /**
     * Initialised at construction, before any prepare call, so both surfaces receive a non-null
     * listener even though it is declared below prepare.
     */
    private val stateListener = object : IH5PlayStateListener {
        override fun onCompletion(playVideoInfo: H5PlayVideoInfo) {
            notifyStopped(playVideoInfo);
            stop()
        }

        override fun onError(playVideoInfo: H5PlayVideoInfo, result: Int) {
            notifyFailed(playVideoInfo, result);
            stop()
        }
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        // No-op when prepare never built a surface or release already ran.
        if (surface == null) {
            return
        }

        // Turns looping off through playControl, which does nothing if stop already cleared it.
        stopPlayer(false)

        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(surface)
        surface = null
        playControl = null
    }

    private fun notifyFailed(playVideoInfo: H5PlayVideoInfo, result: Int) {
        // The listener gets the info's current state with tagID 0.
        callNotify(playVideoInfo, 0);
    }

    private fun notifyStopped(playVideoInfo: H5PlayVideoInfo) {
        // 5 marks a finished playback
        playVideoInfo.state = 5;
        callNotify(playVideoInfo, 0);
    }

    private fun callNotify(playVideoInfo: H5PlayVideoInfo, tagID: Int) {
        listener.a(playVideoInfo.callback, playVideoInfo.id, playVideoInfo.state, tagID);
    }

    fun pause() {
        LivingLog.writeLog(TAG5, "pause $playVideoInfo")
        playControl?.pause()
    }

    fun resume() {
        LivingLog.writeLog(TAG5, "resume $playVideoInfo")
        playControl?.start()
    }

    fun stop() {
        LivingLog.writeLog(TAG5, "stop $playVideoInfo")
        // Only removes the widget and drops playControl; the surface stays until release.
        VideoRenderEngine.removeWidget(this)
        playControl = null
    }

    /**
     * Only changes looping on the player; loop defaults to false.
     */
    fun stopPlayer(loop: Boolean = false) {
        playControl?.setLooping(loop)
    }

    fun setMuted3(isMute: Boolean) {
        playControl?.setMute(isMute)
    }

    fun isPlayable(playVideoInfo: H5PlayVideoInfo?): Boolean {
        // False when playControl is null, for example after stop.
        return playControl?.isSameVideo(playVideoInfo) == true
    }

    companion object {
        const val TAG5 = "H5VideoPlayerWidget"
    }
}
