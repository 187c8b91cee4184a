/*
 * Forwards surface events from both a SurfaceView holder and a TextureView to one BaseGLRenderer.
 * Each call passes the same surfaceTarget key, so the renderer knows which screen target the event
 * is for. Creation or availability hands over the surface object, and size changes pass the new
 * width and height. Destruction passes null, which detaches the target. On the TextureView path,
 * availability is also passed to an optional ISurfaceHolderCallBack.
 */
package com.bralefen.video_render.base;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.bralefen.video_render.ISurfaceHolderCallBack;
import com.bribenor.BaseGLRenderer;

public class SurfaceHolderCallback implements SurfaceHolder.Callback,
        TextureView.SurfaceTextureListener {

    private BaseGLRenderer renderer;
    /**
     * Opaque key given unchanged in every renderer call, on both the holder path and the texture
     * path.
     */
    private Object surfaceTarget;

    public SurfaceHolderCallback(BaseGLRenderer renderer, Object surfaceTarget) {
        this.renderer = renderer;
        this.surfaceTarget = surfaceTarget;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The SurfaceHolder itself is passed, not a Surface; its size arrives later through
        // surfaceChanged.
        renderer.setScreenSurface(surfaceTarget, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        renderer.setScreenSurfaceSize(surfaceTarget, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Errors while detaching are logged, not rethrown, so teardown never throws back into the
        // view callback.
        try {
            renderer.setScreenSurface(surfaceTarget, null);
        } catch (Exception e) {
            Log.e("render", "onSurfaceTextureDestroyed", e);
        }
    }

    /**
     * Optional, and it gets only the texture-available event.
     */
    private ISurfaceHolderCallBack callBack;

    public void setCallBack(ISurfaceHolderCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // TextureView reports its first size only here and has no surfaceChanged step, so the
        // surface and its size are both set, surface first.
        renderer.setScreenSurface(surfaceTarget, surface);
        renderer.setScreenSurfaceSize(surfaceTarget, width, height);
        if (null != callBack) {
            callBack.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        renderer.setScreenSurfaceSize(surfaceTarget, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            renderer.setScreenSurface(surfaceTarget, null);
        } catch (Exception e) {
            Log.e("render", "onSurfaceTextureDestroyed", e);
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself, so its
        // release is left to other code.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each frame update sets the same SurfaceTexture on the renderer again.
        renderer.setScreenSurface(surfaceTarget, surface);
    }
}
