package com.alberen.derive;

import android.content.Context;

import com.alberen.utils.RenderErrCb;

/**
 * The effect render of the ByteDance effect SDK (beauty composer nodes, filters, stickers, under
 * its licence). That SDK is not served here: this stand-in renders as SurfaceTextureRenderEffect
 * does, and the SDK's own settings below have nothing to apply them.
 */
public class BytedSurfaceTextureRenderEffect extends SurfaceTextureRenderEffect {
    private RenderErrCb m_err_cb = null;
    private Context m_context = null;

    public BytedSurfaceTextureRenderEffect(int nType) {
        super(nType);
    }

    public void setRenderErrCb(RenderErrCb cb) {
        m_err_cb = cb;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    /** The SDK takes no camera orientation; detection keeps the default scale of 4. */
    public int set_param(int nWidth, int nHeight, int nRotate) {
        return set_param(nWidth, nHeight, nRotate, 4);
    }

    public void setImageRotate(int rotate) {
    }

    public void setBytedLicensePath(String licensePath) {
    }

    public void setBytedComposerPath(String composerPath) {
    }

    public void setFilterResPath(String filterPath) {
    }

    public void updateFilterIntensity(int smoothness, float intensity) {
    }

    public void setComposerNodes(String[] nodes) {
    }

    public void setInitComposerNodes(String[] nodes) {
    }

    public void updateComposerNodes(String key, String value, float intensity) {
    }

    public void updateInitComposerNodes(String key, String value, float intensity) {
    }

    public void cancelBeautyEffect() {
    }

    public void setSticker(String stickerPath) {
    }

    public void setCameraPostion(boolean isFront) {
    }
}
