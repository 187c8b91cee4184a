/*
 * Shows a gift as an image sequence through a PNGListBaseSurface. show creates its listener once,
 * frees any earlier surface and starts the new one with the directory as given. On failure it
 * frees the surface and sends a synthetic error. dispatchPicturesState turns each state into a
 * listener call posted to the main thread, then schedules release on the render thread. The
 * release frees the surface only if it is still the one that reported.
 */
package com.bralefen.video_render.gift;

import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bribenor.PNGListBaseSurface;
import com.bribenor.PicturesBaseSurface;

import kotlin.Unit;

public class GiftRenderPngList extends GiftRenderBase {
    private static final String LOG_TAG = "GiftRenderPngList";

    GiftRenderPngList() {
    }

    @Override
    public boolean show(String dirPath, int mGiftId) {
        // Created on the first show and reused after that; it passes every state to
        // dispatchPicturesState.
        if (pngListener == null) {
            pngListener = new PicturesBaseSurface.PicturesBaseSurfaceListener() {
                @Override
                public void onPicturesStateChanged(PicturesBaseSurface pngListBaseSurface, int state, int errorCode) {
                    dispatchPicturesState(pngListBaseSurface, state, errorCode);
                }
            };
        }
        if (surface != null) {
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
        }
        PNGListBaseSurface pngListBaseSurface = new PNGListBaseSurface();
        surface = pngListBaseSurface;
        // dirPath is used as given, with no trailing slash added.
        int ret = pngListBaseSurface.init(dirPath, mGiftId, pngListener);
        // Any negative result is treated as failure.
        if (ret < 0) {
            Log.e(LOG_TAG, "pngListBaseSurface.init error " + ret + "   " + dirPath);
            LogManagerLite.getInstance().reportError("GiftRenderPngList", "showGift", 33, LOG_TAG, "pngListBaseSurface.init error " + ret + "   " + dirPath);
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
            // The source is null here, so only onGiftError is posted; the release check has
            // nothing to match because surface is already null.
            dispatchPicturesState(null, -1, ret);
            return false;
        }
        addToTargets();
        return true;
    }

    private PicturesBaseSurface.PicturesBaseSurfaceListener pngListener = null;

    private void dispatchPicturesState(final PicturesBaseSurface source, int state, int errorCode) {
        // Any nonzero state is an error, and the error code is logged only in that case.
        if (state != 0) {
            LogManagerLite.getInstance().log("gift show error=" + errorCode);
            // Listener calls are posted to the main thread, so they run after this method returns
            // and see the listener as it is at that time.
            VideoRenderEngine.INSTANCE.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGiftError();
                    }
                }
            });
        } else {
            VideoRenderEngine.INSTANCE.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGiftShown();
                    }
                }
            });
        }
        // Any state change frees the surface that reported it, on the render thread, only if
        // that surface is still the current one.
        VideoRenderEngine.INSTANCE.runInRenderThread(() -> releaseSurfaceIfCurrent(source));
    }

    /**
     * Returns Unit.INSTANCE so the method can serve as the Unit-returning lambda body passed to
     * runInRenderThread.
     */
    private Unit releaseSurfaceIfCurrent(PicturesBaseSurface source) {
        if (surface != null && surface == source) {
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
        }
        return Unit.INSTANCE;
    }
}
