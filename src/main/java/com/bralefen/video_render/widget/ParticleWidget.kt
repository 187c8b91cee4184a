/*
 * Plays a media URL into a Video2BaseSurface that serves as this widget's source, with a
 * MediaPlayerInterface as its player.
 */
package com.bralefen.video_render.widget

import com.bribenor.MediaPlayerInterface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface
import com.bribenor.Video2BaseSurface

/**
 * 粒子渲染控件
 */
class ParticleWidget constructor(
    val url: String,
    val channel: Int
) : BaseWidget(true, true, true) {

    private var videoSurface: Video2BaseSurface? = null
    private var mediaPlayer: MediaPlayerInterface? = null

    override fun prepare(): Boolean {
        // The surface and player are created only once, and a repeat prepare reuses them until
        // release clears both.
        if (videoSurface == null) {
            videoSurface = Video2BaseSurface()
            mediaPlayer = MediaPlayerInterface()
            videoSurface?.initWithUrl(
                url, 0, mediaPlayer as Video2BaseSurface.PlayerInterface,
                null, null
            )
        }
        return super.prepare()
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return videoSurface
    }

    /**
     * The surface goes back to the shared renderer and the player is released; nulling both lets a
     * later prepare rebuild them.
     */
    override fun release() {
        videoSurface?.run {
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(this)
            videoSurface = null
        }
        mediaPlayer?.run {
            this.release()
            mediaPlayer = null
        }
    }
}
