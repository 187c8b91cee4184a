package com.welsatix.glesutils;

import android.opengl.Matrix;

/**
 * A textured Drawable2d with scale, rotation, position and anchor. Orthographic sprites work in
 * screen pixels; a perspective sprite is placed in front of a 60 degree camera so that one unit
 * at its depth is one pixel of a screen of setScreenSize, and turns about all three axes.
 */
public class Sprite2d {
    private static final float HALF_FOVY_TAN = (float) Math.tan(Math.toRadians(30));

    private final Drawable2d mDrawable;
    private float mAngleX, mAngleY, mAngleZ; // in degrees
    private float mScaleX, mScaleY;
    private float mPosX, mPosY;
    private float mAnchorX, mAnchorY;
    private int mScreenWidth, mScreenHeight;
    private boolean mIsPerspective;
    private int mTextureId = -1;

    private final float[] mModelViewMatrix = new float[16];
    private final float[] mScratchMatrix = new float[16];
    private boolean mMatrixReady;

    public Sprite2d(Drawable2d drawable) {
        mDrawable = drawable;
    }

    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        mMatrixReady = false;
    }

    public void setIsPerspective(boolean isPerspective) {
        mIsPerspective = isPerspective;
        mMatrixReady = false;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        mMatrixReady = false;
    }

    /** Angles in degrees, counter-clockwise about the x, y and z axes. */
    public void setRotation(float angleX, float angleY, float angleZ) {
        mAngleX = angleX % 360.0f;
        mAngleY = angleY % 360.0f;
        mAngleZ = angleZ % 360.0f;
        mMatrixReady = false;
    }

    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
        mMatrixReady = false;
    }

    /** The point of the sprite, in unscaled sprite units from its centre, that sits at the position. */
    public void setAnchorPosition(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        mMatrixReady = false;
    }

    public void setTexture(int id) {
        mTextureId = id;
    }

    /** translate * rotate * scale * anchor; the internal array, rebuilt after a change. */
    public float[] getModelViewMatrix() {
        if (!mMatrixReady) {
            recomputeMatrix();
        }
        return mModelViewMatrix;
    }

    private void recomputeMatrix() {
        float[] m = mModelViewMatrix;
        Matrix.setIdentityM(m, 0);
        if (mIsPerspective) {
            float distance = mScreenHeight / 2.0f / HALF_FOVY_TAN;
            Matrix.translateM(m, 0, mPosX - mScreenWidth / 2.0f, mPosY - mScreenHeight / 2.0f, -distance);
            Matrix.rotateM(m, 0, mAngleZ, 0.0f, 0.0f, 1.0f);
            Matrix.rotateM(m, 0, mAngleY, 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(m, 0, mAngleX, 1.0f, 0.0f, 0.0f);
        } else {
            Matrix.translateM(m, 0, mPosX, mPosY, 0.0f);
            if (mAngleZ != 0.0f) {
                Matrix.rotateM(m, 0, mAngleZ, 0.0f, 0.0f, 1.0f);
            }
        }
        Matrix.scaleM(m, 0, mScaleX, mScaleY, 1.0f);
        Matrix.translateM(m, 0, -mAnchorX, -mAnchorY, 0.0f);
        mMatrixReady = true;
    }

    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        program.draw(mScratchMatrix, mDrawable.getVertexArray(), 0,
                mDrawable.getVertexCount(), mDrawable.getCoordsPerVertex(),
                mDrawable.getVertexStride(), GlUtil.IDENTITY_MATRIX, mDrawable.getTexCoordArray(),
                mTextureId, mDrawable.getTexCoordStride());
    }
}
