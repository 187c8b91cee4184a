package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

import java.nio.FloatBuffer;

/**
 * A filter that samples more than its main image. Input k (1, 2, ...) is the sampler
 * "inputImageTexture" + (k + 1) with its own attribute "inputTextureCoordinate" + (k + 1); before
 * each draw the listener binds every input through setAttribTextureCoordinate and
 * setUniformTexture.
 */
public class MutilInputBaseFilter extends BaseFilter {

    private final int mInputCount;

    /** inputCount counts the extra inputs, besides the main image on unit 0. */
    public MutilInputBaseFilter(String vertexShader, String fragmentShader, int inputCount) {
        super(vertexShader, fragmentShader);
        mInputCount = inputCount;
    }

    public void setAttribTextureCoordinate(int textureUnit, FloatBuffer textureCoordinate) {
        int location = getLocationOfAttrib("inputTextureCoordinate" + (textureUnit + 1));
        if (location != -1 && textureCoordinate != null) {
            BaseGLUtils.vertexAttribPointer(location, 2, textureCoordinate);
        }
    }

    public void setUniformTexture(int textureUnit, int textureId) {
        int location = getLocationOfUniform("inputImageTexture" + (textureUnit + 1));
        if (location != -1 && textureId != 0) {
            BaseGLUtils.TextureType type = getImageTextureType(location);
            BaseGLUtils.uniformTexture(location, textureUnit,
                    type != null ? type : BaseGLUtils.TextureType.TEXTURE_2D, textureId);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        if (mListener == null) {
            return;
        }
        for (int unit = 1; unit <= mInputCount; unit++) {
            mListener.onSetAttribTextureCoordinate(this, unit);
            mListener.onSetUniformTexture(this, unit);
        }
    }
}
