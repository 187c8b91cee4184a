/*
 * Shows a gift through an H264VideoBaseSurface. show adds a trailing slash to the directory and
 * frees any earlier surface. It then builds a surface on the app context and engine handler,
 * applies the mute value and starts the player. On failure it logs, frees the surface and sends a
 * synthetic error state through the same listener that handles playback state. Any state report
 * ends with a render-thread release that frees the reporting surface only if it is still current.
 */
package com.bralefen.video_render.gift;

import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bribenor.Video2BaseSurface;

import kotlin.Unit;

public class GiftRenderH264 extends GiftRenderBase {

    private static final String LOG_TAG = "GiftRenderH264";

    /**
     * Passed to setMute on each new surface and on later setLooping calls; it starts true.
     */
    private boolean looping = true;

    GiftRenderH264() {
    }

    @Override
    public boolean show(String dirPath, int mGiftId) {
        // For example, a dirPath of "/gifts/12" becomes "/gifts/12/", while "/gifts/12/" stays as
        // it is.
        if (!dirPath.endsWith("/")) {
            dirPath += "/";
        }
        // Only one surface is kept per instance, so a repeat show frees the old one first.
        if (surface != null) {
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
        }
        H264VideoBaseSurface h264BaseSurface = new H264VideoBaseSurface(AppEnvLite.getAppContext(), VideoRenderEngine.handler);
        surface = h264BaseSurface;
        // Mute is applied before initPlayer, so the player starts with that setting.
        h264BaseSurface.setMute(looping);
        int ret = h264BaseSurface.initPlayer(dirPath, mGiftId, videoListener);
        // Only a negative result counts as failure; zero or any positive value goes on to attach.
        if (ret < 0) {
            Log.e(LOG_TAG, "h264BaseSurface.init error " + ret + "   " + dirPath);
            LogManagerLite.getInstance().reportError("GiftRenderH264", "showGift", 32, LOG_TAG, "GiftRenderH264.init error " + ret + "   " + dirPath);
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
            // Reuses the listener with a null surface and state -1, so failure reaches
            // onGiftError; the later release check matches nothing because surface is already
            // null.
            videoListener.onVideoStateChanged(null, -1, ret);
            return false;
        }
        addToTargets();
        return true;
    }

    private Video2BaseSurface.Video2BaseSurfaceListener videoListener = new Video2BaseSurface.Video2BaseSurfaceListener() {
        @Override
        public void onVideoStateChanged(Video2BaseSurface videoBaseSurface, int state, int errorCode) {
            // State 0 means shown and any other value means error. The listener is called directly
            // on the reporting thread, not posted to the main thread.
            if (state != 0) {
                Log.e(LOG_TAG, "gift show error=" + errorCode);
                LogManagerLite.getInstance().log("gift show error=" + errorCode);
                if (listener != null) {
                    listener.onGiftError();
                }
            } else {
                if (listener != null) {
                    listener.onGiftShown();
                }
            }
            // The release is deferred to the render thread. The identity check keeps a late report
            // from an old surface from freeing a newer one created by a later show.
            VideoRenderEngine.INSTANCE.runInRenderThread(() -> releaseSurfaceIfCurrent(videoBaseSurface));
        }

        private Unit releaseSurfaceIfCurrent(Video2BaseSurface surface) {
            if (GiftRenderH264.this.surface != null && GiftRenderH264.this.surface == surface) {
                VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(GiftRenderH264.this.surface);
                GiftRenderH264.this.surface = null;
            }
            // Returns Unit.INSTANCE so the lambda fits the Unit-returning function type that
            // runInRenderThread takes.
            return Unit.INSTANCE;
        }

        @Override
        public void onFirstFrame() {
            LivingLog.writeLog(LOG_TAG, "onFirstFrame");
        }
    };

    @Override
    public void setLooping(boolean newLooping) {
        looping = newLooping;
        // The instanceof test also covers null; the cast is needed because the field's declared
        // type lacks setMute.
        if (surface != null && surface instanceof H264VideoBaseSurface) {
            ((H264VideoBaseSurface) surface).setMute(newLooping);
        }
    }
}
