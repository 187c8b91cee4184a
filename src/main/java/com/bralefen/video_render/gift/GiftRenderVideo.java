/*
 * Shows a gift through a VideoBaseSurface. show adds a trailing slash to the directory, frees any
 * earlier surface and starts the new one. On failure it frees the surface and sends a synthetic
 * error state through the same listener used for playback reports. Each report calls the gift
 * listener directly, then schedules a render-thread release that frees the reporting surface only
 * if it is still current.
 */
package com.bralefen.video_render.gift;

import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bribenor.VideoBaseSurface;

import kotlin.Unit;

public class GiftRenderVideo extends GiftRenderBase {
    private final static String LOG_TAG = "GiftRenderVideo";

    GiftRenderVideo() {
    }

    @Override
    public boolean show(String dirPath, int mGiftId) {
        // For example, "/gifts/7" becomes "/gifts/7/", while a path that already ends in a slash
        // is left alone.
        if (!dirPath.endsWith("/")) {
            dirPath += "/";
        }
        // Frees the previous surface so only one stays attached per instance.
        if (surface != null) {
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
        }
        VideoBaseSurface videoBaseSurface = new VideoBaseSurface();
        surface = videoBaseSurface;
        int ret = videoBaseSurface.init(dirPath, mGiftId, videoListener);
        // Only a negative result is failure.
        if (ret < 0) {
            Log.e(LOG_TAG, "videoBaseSurface.init error " + ret + "   " + dirPath);
            LogManagerLite.getInstance().reportError("GiftRenderVideo", "showGift", 33, LOG_TAG, "videoBaseSurface.init error " + ret + "   " + dirPath);
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
            // Sends state -1 with a null surface so failure reaches onGiftError; the release step
            // then finds nothing to free.
            videoListener.onVideoStateChanged(null, -1, ret);
            return false;
        }
        addToTargets();
        return true;
    }

    private VideoBaseSurface.VideoBaseSurfaceListener videoListener = new VideoBaseSurface.VideoBaseSurfaceListener() {
        @Override
        public void onVideoStateChanged(VideoBaseSurface videoBaseSurface, int state, int errorCode) {
            // State 0 maps to onGiftShown and any other state to onGiftError, called on the
            // reporting thread.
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
            // The release runs on the render thread. The identity check keeps a stale report from
            // freeing a surface created by a later show.
            VideoRenderEngine.INSTANCE.runInRenderThread(() -> releaseSurfaceIfCurrent(videoBaseSurface));
        }

        private Unit releaseSurfaceIfCurrent(VideoBaseSurface surface) {
            if (GiftRenderVideo.this.surface != null && GiftRenderVideo.this.surface == surface) {
                VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(GiftRenderVideo.this.surface);
                GiftRenderVideo.this.surface = null;
            }
            return Unit.INSTANCE;
        }

        @Override
        public void onFirstFrame() {
            LivingLog.writeLog(LOG_TAG, "onFirstFrame");
        }
    };
}
