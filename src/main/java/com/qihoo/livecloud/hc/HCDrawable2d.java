package com.qihoo.livecloud.hc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Part of a plain stand-in for the live-cloud SDK's GL renderer (not rebuilt): the vertex and
 * texture coordinates of a full rectangle, plain and mirrored.
 */
public class HCDrawable2d {

    public enum Prefab {
        RECTANGLE
    }

    private static final float[] RECTANGLE_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] RECTANGLE_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] RECTANGLE_TEX_MIRRO_COORDS = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};

    private final FloatBuffer mVertexArray;
    private final FloatBuffer mTexCoordArray;
    private final FloatBuffer mTexMirroCoordArray;

    public HCDrawable2d(Prefab shape) {
        mVertexArray = createFloatBuffer(RECTANGLE_COORDS);
        mTexCoordArray = createFloatBuffer(RECTANGLE_TEX_COORDS);
        mTexMirroCoordArray = createFloatBuffer(RECTANGLE_TEX_MIRRO_COORDS);
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public FloatBuffer getTexMirroCoordArray() {
        return mTexMirroCoordArray;
    }
}
