/*
 * Renders the first source through subclass hooks into an offscreen framebuffer before the target
 * surface is drawn, then passes that framebuffer's texture on as the current texture.
 * onConfigGLResource sizes the framebuffer and makes sure a main filter exists. onInit and
 * onRelease wrap the base class's GL setup and teardown, and preDrawTargetSurface runs onDraw
 * inside the framebuffer on every frame.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;

public abstract class PreprocessBaseRender extends SquareTexturesBaseRender {

    private static final String TAG = "BaseRender.PreprocessBaseRender";

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        if (sources == null || sources.length < 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! "
                    + "(sources == null || sources.length < 1 || sources[0] == null)");

            return -1;
        }

        mPreFramebuffers = new FramebufferCore[1];
        mPreFramebuffers[0] = new FramebufferCore();

        // Integer division by the scale, e.g. 1280x720 with a scale of 2 gives 640x360.
        mPreFramebufferWidth = sources[0].getSurfaceWidth() / mPreFramebufferScale;
        mPreFramebufferHeight = sources[0].getSurfaceHeight() / mPreFramebufferScale;

        // A single source with no main filter gets a default 2D-texture filter; with more than one
        // source a main filter must already be set.
        if (mBaseFilterGroup.getMainBaseFilter() == null && sources.length == 1) {
            mBaseFilterGroup.addBaseFilter(new BaseFilter(BaseGLUtils.TextureType.TEXTURE_2D));
        }

        if (mBaseFilterGroup.getMainBaseFilter() == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (mBaseFilterGroup.getMainBaseFilter() == null)");

            return -1;
        }

        return 0;
    }

    @Override
    protected void onInitGLResource() {
        super.onInitGLResource();
        onInit();
    }

    @Override
    protected void onReleaseGLResource() {
        onRelease();
        super.onReleaseGLResource();
    }

    @Override
    protected void preDrawTargetSurface() {
        mBaseFilterGroup.runPendingOnDrawTasks();

        // The previous binding is restored after onDraw, so the target-surface pass draws where it
        // did before.
        int oldFramebuffer = BaseGLUtils.getBindingFramebuffer();
        BaseGLUtils.bindFramebuffer(mPreFramebuffers[0].getFramebufferID());
        BaseGLUtils.viewport(0, 0, mPreFramebufferWidth, mPreFramebufferHeight);

        onDraw();

        BaseGLUtils.bindFramebuffer(oldFramebuffer);

        // Later drawing samples the preprocessed result instead of the source texture.
        mCurrentTextureId = mPreFramebuffers[0].getTextureID();
    }

    @Override
    protected void getTextureMatrix() {
        // The framebuffer texture is drawn with no texture-coordinate transform.
        Matrix.setIdentityM(mTextureMatrix, 0);
    }


    protected int getPreFramebufferID() {
        return mPreFramebuffers[0].getFramebufferID();
    }

    protected abstract void onInit();
    protected abstract void onDraw();
    protected abstract void onRelease();
}
