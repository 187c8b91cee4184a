package com.welsatix.glesutils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The vertex and texture coordinates of a shape drawn as a triangle strip. RECTANGLE is a unit
 * square centred on the origin (-0.5 to 0.5), so a sprite's scale gives its size in pixels.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;

    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,   // bottom left
            0.5f, -0.5f,    // bottom right
            -0.5f, 0.5f,    // top left
            0.5f, 0.5f,     // top right
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public enum Prefab {
        RECTANGLE
    }

    private final Prefab mPrefab;
    private final FloatBuffer mVertexArray;
    private final FloatBuffer mTexCoordArray;
    private final int mVertexCount;
    private final int mCoordsPerVertex;
    private final int mVertexStride;
    private final int mTexCoordStride;

    public Drawable2d(Prefab shape) {
        mPrefab = shape;
        mCoordsPerVertex = 2;
        mVertexArray = createFloatBuffer(RECTANGLE_COORDS);
        mTexCoordArray = createFloatBuffer(RECTANGLE_TEX_COORDS);
        mVertexCount = RECTANGLE_COORDS.length / mCoordsPerVertex;
        mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
        mTexCoordStride = 2 * SIZEOF_FLOAT;
    }

    static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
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

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getVertexStride() {
        return mVertexStride;
    }

    public int getTexCoordStride() {
        return mTexCoordStride;
    }

    public int getCoordsPerVertex() {
        return mCoordsPerVertex;
    }

    @Override
    public String toString() {
        return "[Drawable2d: " + mPrefab + "]";
    }
}
