/*
 * Preprocessing render stage that runs AwLightingApi over the first source texture and writes the
 * result into the pre-framebuffer each frame. onInit creates and initializes the API, onDraw pulls
 * the mask and sizes from the listener and draws, and onRelease destroys it. setLevel2 changes the
 * strength only from the render work thread, and onDraw applies it on the next frame.
 */
package com.syronix;

import com.syronix.awlighting.AwLightingApi;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.PreprocessBaseRender;
import com.bribenor.SourceBaseSurface;

public class AwLightingPreprocessBaseRender extends PreprocessBaseRender {
    private static final String TAG = "BaseRender.AwLightingPreprocessBaseRender";

    private AwLightingApi mAwLightingApi;

    /**
     * Strength in 0..1, applied only while a mask is present and enabled; otherwise 0 is sent.
     */
    private float mLevel = 1.0f;

    /**
     * Reused each frame to receive the source surface's 4x4 texture transform.
     */
    private final float[] mTexMatrix = new float[16];

    private AwLightingListener mAwLightingListener;

    public AwLightingPreprocessBaseRender(AwLightingListener awLightingListener) {
        mAwLightingListener = awLightingListener;
    }

    @Override
    protected void onInit() {
        mAwLightingApi = new AwLightingApi();
        // A nonzero result is only logged; the instance is kept and still used by onDraw.
        int err = mAwLightingApi.init();
        if (err != 0) {
            LogDebug.e(TAG, "onInit() error!  mAwLightingApi.init() = " + err);
        }
    }

    @Override
    protected void onRelease() {
        if (mAwLightingApi != null) {
            mAwLightingApi.destroy();
            mAwLightingApi = null;
        }
    }

    @Override
    protected void onDraw() {
        // With no listener nothing is drawn into the pre-framebuffer for this frame.
        if (mAwLightingListener == null) {
            return;
        }

        byte[] mask = mAwLightingListener.getMaskData();
        int maskWidth = mAwLightingListener.getMaskWidth();
        int maskHeight = mAwLightingListener.getMaskHeight();

        // Only the first source surface is processed.
        SourceBaseSurface sourceBaseSurface = mSourceBaseSurfaces[0];

        int sourceTextureID = sourceBaseSurface.getTextureID();
        sourceBaseSurface.getTextureMatrix(mTexMatrix);

        // Source size comes from the listener, not from the surface.
        int sourceTextureWidth = mAwLightingListener.getWidth();
        int sourceTextureHeight = mAwLightingListener.getHeight();
        boolean isTextureOES = (sourceBaseSurface.getTextureType() == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);

        // A disabled or null mask sends level 0 and a 0x0 null mask. Otherwise the stored level
        // goes with the mask, e.g. 0.6 with a 256x256 mask.
        if (mAwLightingListener.isMaskEnabled() == false || mask == null) {
            mAwLightingApi.setLevel(0);
            mAwLightingApi.setMask(null, 0, 0);
        } else {
            mAwLightingApi.setLevel(mLevel);
            mAwLightingApi.setMask(mask, maskWidth, maskHeight);
        }

        mAwLightingApi.drawFrame(sourceTextureID, mTexMatrix, sourceTextureWidth, sourceTextureHeight,
                                mPreFramebufferWidth, mPreFramebufferHeight, getPreFramebufferID(), isTextureOES);
    }

    /**
     * Calls from any thread other than the work thread are logged and ignored. Values are clamped
     * to 0..1, so 1.7 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void setLevel2(float level) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setLevel() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        mLevel = Math.min(Math.max(level, 0.0f), 1.0f);
    }

    // interface.

    public interface AwLightingListener {
        /**
         * Fetched every frame; null switches the effect off for that frame.
         */
        byte[] getMaskData();
        int getMaskWidth();
        int getMaskHeight();
        int getWidth();
        int getHeight();
        boolean isMaskEnabled();
    }
}
