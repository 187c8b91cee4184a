/*
 * Renders a WebM gift video onto a SurfaceTexture with MTWebMRender. init registers
 * surfaceListener with the base. When a texture is created, bindSurfaceTexture wraps it in a
 * Surface and loads the URL, md5 and repeat count given to the constructor. loadVideo plays local
 * paths directly, and for remote URLs it checks a per-URL cache file against the md5 before
 * deciding between the cached file and the remote source. Renderer events are forwarded to
 * stateListener with videoInfo, and a destroyed texture releases the surface, the texture and the
 * renderer together.
 */
package com.bralefen.video_render.gift;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.info.H5PlayVideoInfo;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.SecurityUtils;
import com.welsatix.media.MTWebMRender;
import com.bribenor.SurfaceTextureBaseSurface;

import java.io.File;

public class WebmVideoBaseSurface extends SurfaceTextureBaseSurface implements IH5PlayContorlInterface {
    private static final String logTag = "WebmVideoBaseSurface";
    /**
     * Replaced with a new instance on every non-empty loadVideo.
     */
    private MTWebMRender renderer;
    private boolean muted = false;

    /**
     * Only stored here; the video loads once the base reports a texture.
     */
    public WebmVideoBaseSurface(String videoUrl, String md5, int repeat) {
        sourceUrl = videoUrl;
        expectedMd5 = md5;
        renderMode = repeat;
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
    }

    /**
     * Calls the base two-argument init through super, because this class's own override of that
     * signature returns -1. Any negative result is reported as -1.
     */
    @Override
    @SuppressLint("NewApi")
    public int init() {
        int ret = super.init((Handler) null, surfaceListener);
        if (ret >= 0) {
            return ret;
        }
        return -1;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Ignored while no renderer exists.
     */
    public void setPaused(boolean pasued) {
        if (pasued) {
            if (renderer != null) {
                renderer.pause();
            }
        } else {
            if (renderer != null) {
                renderer.resume(null);
            }
        }
    }

    /**
     * Needs a Surface to actually start rendering. Without one, it only releases the old renderer
     * and prepares the URL and repeat count.
     */
    public void loadVideo(String url, String md5, int repeat) {
        System.currentTimeMillis();
        // An empty URL returns before anything is released, so the current renderer keeps running.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String cachePath;
        releaseRenderer();
        if (renderer == null) {
            renderer = new MTWebMRender();
        }
        boolean downloadRequired = true;
        // Non-http sources are played as given, with no cache path.
        if (!url.startsWith("http")) {
            videoUrl = url;
            cachePath = null;
        } else {
            // With no md5, or a cached file that fails the check, the remote URL is played with
            // the cache path passed to the renderer.
            cachePath = getCachePath(url);
            videoUrl = url;
            if (!TextUtils.isEmpty(md5)) {
                File cacheFile = new File(cachePath);
                if (cacheFile.exists()) {
                    try {
                        String destMd5 = SecurityUtils.fileDigestHex(cacheFile);
                        // The expected md5 is lowercased before comparison. A read failure leaves
                        // downloadRequired true.
                        if (TextUtils.equals(md5.toLowerCase(), destMd5)) {
                            downloadRequired = false;
                            videoUrl = cachePath;
                            cachePath = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A stale or unverifiable cache file is deleted before the renderer gets its path.
            if (downloadRequired && !TextUtils.isEmpty(cachePath)) {
                FileUtilsLite.deletePath(cachePath);
            }
        }

        repeatCount = repeat;
        // Counts above 50 become 0: for example, 60 becomes 0 while 50 stays 50.
        if (repeatCount > 50) {
            repeatCount = 0;
        }
        

        if (surface != null && !TextUtils.isEmpty(videoUrl)) {
            renderer.initWithInfo(videoUrl, cachePath, surface, repeatCount, renderListener);
        }
    }

    /**
     * The same texture is ignored. A new one replaces the Surface and reloads the constructor's
     * video.
     */
    private void bindSurfaceTexture(SurfaceTexture texture) {
        if (this.surfaceTexture == texture) {
            return;
        }
        this.surfaceTexture = texture;

        if (surface != null) {
            surface.release();
            surface = null;
        }
        surface = new Surface(surfaceTexture);
        loadVideo(sourceUrl, expectedMd5, renderMode);
        
    }

    /**
     * Unlike releaseRenderer, this also releases the Surface and texture; it runs when the texture
     * is destroyed.
     */
    private void releaseRender() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    private void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    /**
     * Returns null for non-http URLs. Otherwise the file is the hex MD5 of the URL plus ".webm"
     * inside the shared cache directory.
     */
    private String getCachePath(String url) {
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http")) {
            return null;
        }
        // The directory is resolved once per process, and a plain file in its place is deleted
        // before mkdirs.
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getAppContext()) + "cache" + File.separator;
            File root = new File(cacheDir);
            if (root.exists() && !root.isDirectory()) {
                FileUtilsLite.delete(root);
            }
            root.mkdirs();
        }
        return cacheDir + MD5FileUtil.md5Hex(url) + ".webm";
    }

    /**
     * Static, so it is shared by every instance.
     */
    private static String cacheDir;
    private SurfaceTextureBaseSurface.SurfaceTextureListener surfaceListener = new SurfaceTextureBaseSurface.SurfaceTextureListener() {
        @TargetApi(15)
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            bindSurfaceTexture(surfaceTexture);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            releaseRender();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {

        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        }
    };
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    private String videoUrl = null;
    private int repeatCount = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private String sourceUrl = null;
    private String expectedMd5 = null;
    private int renderMode = 0;
    /**
     * onReady keeps the latest size. Completion and errors go to stateListener, and for errors
     * only the what code is passed on.
     */
    private MTWebMRender.RenderListener renderListener = new MTWebMRender.RenderListener() {
        @Override
        public void onReady(int width, int height) {
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;
                videoHeight = height;
            }
        }

        @Override
        public void onFirstFrame() {

        }

        @Override
        public void onBuffering(int progress) {

        }

        @Override
        public void onComplete() {
            if (stateListener != null) {
                stateListener.onCompletion(videoInfo);
            }
        }

        @Override
        public void onError(int id, int what, int extra) {
            if (stateListener != null) {
                stateListener.onError(videoInfo, what);
            }
        }
    };

    // h5play method:
    private H5PlayVideoInfo videoInfo = null;
    private IH5PlayStateListener stateListener = null;

    @Override
    public void setVideoInfo(H5PlayVideoInfo info) {
        videoInfo = info;
    }

    @Override
    public int getDuration() {
        if (videoInfo != null) {
            return videoInfo.duration;
        }
        return 0;
    }

    @Override
    public boolean isSameVideo(H5PlayVideoInfo info) {
        if (videoInfo == null) {
            return false;
        }
        if (TextUtils.equals(videoInfo.id, info.id) && TextUtils.equals(videoInfo.url, info.url) && TextUtils.equals(videoInfo.md5, info.md5) && videoInfo.duration == info.duration && videoInfo.loopCount == info.loopCount) {
            return true;
        }
        return false;
    }

    @Override
    public int pause() {
        setPaused(true);
        return 0;
    }

    @Override
    public int start() {
        setPaused(false);
        return 0;
    }

    @Override
    public void setStateListener(IH5PlayStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void setLooping(boolean enable) {
       
    }

    /**
     * Overridden to return -1; init() bypasses this with a super call.
     */
    @Override
    public int init(Handler handler, SurfaceTextureBaseSurface.SurfaceTextureListener listener) {
        return -1;
    }

}
