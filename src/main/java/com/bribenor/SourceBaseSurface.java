/*
 * Represents a source whose texture is drawn onto other surfaces, one BaseRender for each target
 * surface, held in mTargetRenderQueue. getTargetRender finds the single render for a target, and
 * the set*OnTarget methods forward viewport, angle, mirror, flip, visibility, background, listener
 * and z-order settings through it. A source can also be bound to one FramebufferBaseSurface, which
 * is resized with it and given a full viewport. Lookups and release must run on the surface's work
 * thread. getTextureMatrix supplies either an identity matrix or a vertical flip.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

public abstract class SourceBaseSurface extends BaseSurface {
    private static final String TAG = "BaseRender.SourceBaseSurface";

    /**
     * Set once in the constructor. When true, getTextureMatrix flips the t coordinate. The
     * no-argument constructor defaults it to true.
     */
    private final boolean mVerticalFlip;
    private final ArrayList<BaseRender> mTargetRenderQueue = new ArrayList<>();
    private FramebufferBaseSurface mBoundTargetFramebuffer;

    public SourceBaseSurface() {
        this(true);
    }

    public SourceBaseSurface(boolean verticalFlip) {
        mVerticalFlip = verticalFlip;
    }

    /**
     * Does nothing when called off the work thread. The loop always releases the first queued
     * render and ends only when those releases empty the queue. After that, the bound framebuffer
     * link is cleared on both sides before the base surface is released.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        while (mTargetRenderQueue.size() > 0) {
            mTargetRenderQueue.get(0).release();
        }
        if (mBoundTargetFramebuffer != null) {
            mBoundTargetFramebuffer.setBoundSourceBaseSurface(null);
            mBoundTargetFramebuffer = null;
        }

        super.release();
    }

    @Override
    public int setSurfaceSize(int width, int height) {
        // Renders are notified only when the base resize returns 0. Any non-zero result is passed
        // back to the caller unchanged.
        int result = super.setSurfaceSize(width, height);
        if (result != 0) {
            return result;
        }
        for (BaseRender render : mTargetRenderQueue) {
            render.sourceSurfaceSizeChanged(this);
        }
        // The bound framebuffer takes the new size, and its render's viewport is reset to FULL at
        // (0, 0) using the framebuffer's resulting dimensions.
        if (mBoundTargetFramebuffer != null) {
            mBoundTargetFramebuffer.setSurfaceSize(width, height);

            BaseRender render = getTargetRender(mBoundTargetFramebuffer);
            if (render != null) {
                render.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mBoundTargetFramebuffer.getSurfaceWidth(), mBoundTargetFramebuffer.getSurfaceHeight());
            }
        }
        return 0;
    }

    public BaseGLUtils.BlendSrcType getBlendSrcType() {
        return BaseGLUtils.BlendSrcType.BLEND_SRC_ONE;
    }

    public abstract BaseGLUtils.TextureType getTextureType();

    public abstract int getTextureID();

    protected abstract BaseRender newDefaultBaseRender();

    /**
     * Returns null in four cases: when called off this surface's work thread, when the target is
     * null or belongs to another thread, when more than one render targets it, and when no render
     * targets it. Every set*OnTarget method and isSurfaceVisible depends on this lookup.
     */
    public BaseRender getTargetRender(BaseSurface baseSurface) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "getTargetRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }
        if (baseSurface == null || baseSurface.getWorkThread() != getWorkThread()) {
            LogDebug.e(TAG, "getTargetRender() error! (baseSurface == null || baseSurface.getWorkThread() != getWorkThread())");
            return null;
        }
        BaseRender renderResult = null;
        for (BaseRender render : mTargetRenderQueue) {
            if (render.isTargetSurface(baseSurface)) {
                if (renderResult != null) {
                    LogDebug.e(TAG, "getTargetRender() error! (targetSurface is appears more than once.)");
                    return null;
                } else {
                    renderResult = render;
                }
            }
        }
        return renderResult;
    }

    /**
     * Looks up the render for this target and asks the target to move it to the top of its own
     * render order. It returns -1 when no single render exists, and otherwise the target's result.
     */
    public int setZOrderAtTheTopOfTarget(BaseSurface baseSurface) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setZOrderOnTheTopOfTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return baseSurface.setSourceRenderZOrderAtTheTop(render);
    }

    /**
     * Works like the top variant, but moves this source's render to the bottom of the target's
     * order.
     */
    public int setZOrderAtTheBottomOfTarget(BaseSurface baseSurface) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setZOrderAtTheBottomOfTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return baseSurface.setSourceRenderZOrderAtTheBottom(render);
    }

    /**
     * Each of the following forwarding methods returns -1 when getTargetRender finds no unique
     * render, and otherwise the render setter's own status.
     */
    public int setViewportOnTarget(BaseSurface baseSurface, BaseRender.DisplayMode displayMode, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return render.setViewport(displayMode, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public int setAngleOnTarget(BaseSurface baseSurface, int angle) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setAngleOnTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return render.setAngle(angle);
    }

    public int setMirroredOnTarget(BaseSurface baseSurface, boolean isMirrored) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setMirroredOnTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return render.setMirrored(isMirrored);
    }

    public int setHorizontalFlipOnTarget(BaseSurface baseSurface, boolean isHorizontalFlip) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setHorizontalFlipOnTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return render.setHorizontalFlip(isHorizontalFlip);
    }

    public int setVisibleOnTarget(BaseSurface baseSurface, boolean isVisible) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setVisibleOnTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return render.setVisible(isVisible);
    }

    public int setBackgroundColorOnTarget(BaseSurface baseSurface, boolean isOpen, float r, float g, float b, float a) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setBackgroundColorOnTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return render.setBackgroundColor(isOpen, r, g, b, a);
    }

    public int setListenerOnTarget(BaseSurface baseSurface, BaseRender.BaseRenderListener listener) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setListenerOnTarget() error! (getTargetRender() == null)");
            return -1;
        }
        return render.setListener(listener);
    }

    /**
     * Starts from identity. With mVerticalFlip, index 5 (the y scale) becomes -1 and index 13 (the
     * y translation) becomes 1 in the column-major layout of android.opengl.Matrix, so t' = 1 - t.
     * For example, t = 0.25 maps to 0.75. It always returns 0.
     */
    public int getTextureMatrix(float[] matrix4x4) {
        Matrix.setIdentityM(matrix4x4, 0);
        if (mVerticalFlip) {
            matrix4x4[5] = -1.0f;
            matrix4x4[13] = 1.0f;
        }
        return 0;
    }

    /**
     * A null render is ignored. The same render can be added twice, and getTargetRender then
     * reports its target as ambiguous.
     */
    protected void addTargetRender(BaseRender render) {
        if (render != null) {
            mTargetRenderQueue.add(render);
        }
    }

    protected void removeTargetRender(BaseRender render) {
        if (render != null) {
            // looked up before removal, while the render is still in the queue
            boolean isBoundRender = mBoundTargetFramebuffer != null && getTargetRender(mBoundTargetFramebuffer) == render;
            mTargetRenderQueue.remove(render);

            // When the removed render drew into the bound framebuffer, the binding is dropped on
            // both sides so neither keeps pointing at the other.
            if (isBoundRender) {
                mBoundTargetFramebuffer.setBoundSourceBaseSurface(null);
                mBoundTargetFramebuffer = null;
            }
        }
    }

    /**
     * Passing null clears the binding, and passing the current framebuffer again is accepted. Only
     * a different non-null framebuffer while one is already bound returns -1.
     */
    protected int setBoundTargetFramebuffer(FramebufferBaseSurface framebuffer) {
        if (framebuffer != null && mBoundTargetFramebuffer != null && framebuffer != mBoundTargetFramebuffer) {
            LogDebug.e(TAG, "setBoundTargetFramebuffer() error! (framebuffer != null && mBoundTargetFramebuffer != null && framebuffer != mBoundTargetFramebuffer)");
            return -1;
        }
        mBoundTargetFramebuffer = framebuffer;
        return 0;
    }

    protected FramebufferBaseSurface getBoundTargetFramebuffer() {
        return mBoundTargetFramebuffer;
    }

    /**
     * Returns false when getTargetRender fails as well as when the render reports itself
     * invisible.
     */
    public boolean isSurfaceVisible(BaseSurface baseSurface) {
        BaseRender render = getTargetRender(baseSurface);
        return render != null && render.isVisible();
    }
}
