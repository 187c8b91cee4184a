package com.bribenor;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.GPUImageOpacityFilter;

/**
 * Draws its source with an alpha, 0 to 1 (1 by default), set by setAlpha on the work thread and
 * applied on each frame.
 */
public class TransparentBaseRender extends SquareTexturesBaseRender {
    private static final String TAG = "BaseRender.TransparentBaseRender";

    private float mAlpha = 1.0f;

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        if (sources == null || sources.length < 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }
        mBaseFilterGroup.addBaseFilter(new GPUImageOpacityFilter(sources[0].getTextureType()));
        return super.onConfigGLResource(sources);
    }

    @Override
    protected void preDrawTargetSurface() {
        super.preDrawTargetSurface();
        ((GPUImageOpacityFilter) mBaseFilterGroup.getMainBaseFilter()).setOpacity(mAlpha);
    }
}
