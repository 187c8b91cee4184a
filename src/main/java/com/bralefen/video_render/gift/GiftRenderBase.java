/*
 * Shared base for gift players that holds the current source surface, a listener and the
 * destination surfaces. A subclass's show builds a new surface and then calls addToTargets, which
 * attaches it to each destination through the engine's shared BaseGLRenderer. setup must run
 * before show for the listener and destinations to be used. release, setVisible and bringToFront
 * act on the current surface and do nothing once it is null.
 */
package com.bralefen.video_render.gift;

import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SurfaceTextureBaseSurface;

import java.util.List;

public abstract class GiftRenderBase {
    private static final String LOG_TAG = "GiftRenderBase";

    /**
     * The current gift source, null before show, after release and after a state report has freed
     * it.
     */
    SurfaceTextureBaseSurface surface;
    GiftListener listener;
    /**
     * Stored as passed, so later changes to the caller's list affect what addToTargets attaches.
     */
    List<DestSurfaceInfo> destSurfaces;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    GiftRenderBase() {
    }

    public void setup(GiftListener listener, List<DestSurfaceInfo> destSurfaces) {
        this.listener = listener;
        this.destSurfaces = destSurfaces;
    }

    /**
     * Visibility is per destination, so one gift can be hidden on one target and shown on another.
     */
    public void setVisible(BaseSurface targetSurface, boolean isVisible) {
        if (surface != null) {
            surface.setVisibleOnTarget(targetSurface, isVisible);
        }
    }

    public abstract boolean show(String dirPath, int mGiftId);

    public void setLooping(boolean mute) {
    }

    /**
     * Releases the surface through the shared renderer and clears the field, so a second call is a
     * no-op.
     */
    public void release() {
        // The exception is created only to record the caller's stack in the log; it is never
        // thrown.
        Exception exception = new Exception("log");
        LivingLog.logError("GIFT", "release", exception);
        if (surface != null) {
            // A no-op here; subclasses may override it, and GiftRenderH264 uses the value to mute
            // its surface before freeing it.
            setLooping(true);
            VideoRenderEngine.INSTANCE.getBaseGlRenderer().releaseBaseSurface(surface);
            surface = null;
        }
    }

    public void bringToFront(BaseSurface targetSurface) {
        if (surface == null) {
            return;
        }
        surface.setZOrderAtTheTopOfTarget(targetSurface);
    }

    /**
     * Null entries and entries with no surface are skipped. If addBaseRender returns null the loop
     * stops, so later destinations stay unattached, but both listener events still fire.
     */
    void addToTargets() {
        if (destSurfaces == null) {
            return;
        }
        for (DestSurfaceInfo dest : destSurfaces) {
            if (dest == null || dest.surface == null) {
                continue;
            }
            if (VideoRenderEngine.INSTANCE.getBaseGlRenderer().addBaseRender(surface, dest.surface, true) == null) {
                break;
            }
            LivingLog.writeLog(LOG_TAG, "addToTarget dest=" + dest + "  this=" + toString());
            // The viewport is set only after the add succeeds, because it is keyed by the
            // destination surface.
            surface.setViewportOnTarget(dest.surface, dest.displayMode, dest.viewPortX, dest.viewPortY, dest.viewPortWidth, dest.viewPortHeight);
        }
        if (listener != null) {
            listener.onGiftPrepared();
        }
        // onGiftPrepared runs at once on the calling thread, while onGiftAttached is posted to the
        // main thread and checks the listener only when it runs.
        VideoRenderEngine.INSTANCE.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGiftAttached();
                }
            }
        });
    }

    /**
     * Returns the current surface, or null when no gift is active.
     */
    public SourceBaseSurface getSurface() {
        return surface;
    }

    /**
     * One destination surface, with the display mode and viewport rectangle used when the gift is
     * attached to it.
     */
    public static class DestSurfaceInfo {
        public DestSurfaceInfo(BaseSurface surface, BaseRender.DisplayMode displayMode, int viewPortX, int viewPortY, int viewPortWidth, int viewPortHeight) {
            this.surface = surface;
            this.displayMode = displayMode;
            this.viewPortX = viewPortX;
            this.viewPortY = viewPortY;
            this.viewPortWidth = viewPortWidth;
            this.viewPortHeight = viewPortHeight;
        }

        BaseSurface surface;
        BaseRender.DisplayMode displayMode;
        int viewPortX;
        int viewPortY;
        int viewPortWidth;
        int viewPortHeight;

        @Override
        public String toString() {
            return "DestSurfaceInfo{" +
                    "destSurface=" + surface +
                    ", displayMode=" + displayMode +
                    ", viewPortX=" + viewPortX +
                    ", viewPortY=" + viewPortY +
                    ", viewPortWidth=" + viewPortWidth +
                    ", viewPortHeight=" + viewPortHeight +
                    '}';
        }
    }
}
