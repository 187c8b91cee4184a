package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Chroma key that spares the face: pixels whose x (target pixels) lies in the face's horizontal
 * range keep their colour and alpha; all others are keyed as ChromaKeyFilter does. A range of
 * (0, 0) spares nothing.
 */
public class ARChromaKeyFilter extends ChromaKeyFilter {
    private int mFaceRangeLocation;
    private final float[] mFaceRange = new float[2];

    public ARChromaKeyFilter(BaseGLUtils.TextureType textureType) {
        String shader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                ? CHROMA_KEY_FRAGMENT_SHADER_OES : CHROMA_KEY_FRAGMENT_SHADER_2D;
        setShaderString(MATRIX_VERTEX_SHADER, shader
                .replace("void main() {\n", "uniform vec2 face_range;\nvoid main() {\n")
                .replace("gl_FragColor = ProcessChromaKey(rgba, textureCoordinate);",
                        "gl_FragColor = (gl_FragCoord.x >= face_range.x && gl_FragCoord.x <= face_range.y)"
                                + " ? CalcColor(rgba) : ProcessChromaKey(rgba, textureCoordinate);"));
    }

    @Override
    public void onInit() {
        super.onInit();
        mFaceRangeLocation = getLocationOfUniform("face_range");
        setFloatVec2(mFaceRangeLocation, mFaceRange);
    }

    public void setFaceSize(float xStart, float xEnd) {
        mFaceRange[0] = xStart;
        mFaceRange[1] = xEnd;
        setFloatVec2(mFaceRangeLocation, new float[]{xStart, xEnd});
    }
}
