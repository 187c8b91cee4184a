package com.renroza;

import android.opengl.Matrix;

import com.welsatix.glesutils.Drawable2d;
import com.welsatix.glesutils.Texture2dProgram;

/**
 * Sprite with scale, rotation, position and anchor. The model-view matrix is cached, and every
 * setter that changes geometry clears mMatrixReady so the next getModelViewMatrix() rebuilds it.
 */
public class FaceuEffectSprite2d {
    private static final String TAG = "glutil";

    // Sprite rectangle (from Drawable2d).
    private Drawable2d mDrawable;

    // Sprite geometry.
    private float mAngle; // in degrees
    private float mScaleX, mScaleY;
    private float mPosX, mPosY;
    private float mAnchorX, mAnchorY;

    // RGB color.  Currently not used during rendering.
    private float[] mColor;

    // Texture to draw.
    private int mTextureId;

    // Rendering configuration.
    private float[] mModelViewMatrix;
    private float[] mTempMatrix;
    private boolean mMatrixReady;

    // Used during rendering.
    private float[] mScratchMatrix = new float[16];


    /**
     * Creates the sprite, with default values.
     */
    public FaceuEffectSprite2d(Drawable2d drawable) {
        mDrawable = drawable;

        // Set defaults.
        mColor = new float[4];
        // Alpha starts at 1.0 and RGB at 0, so the default color is opaque black.
        mColor[3] = 1.0f;
        // -1 means no texture has been set yet.
        mTextureId = -1;
        mModelViewMatrix = new float[16];
        mTempMatrix = new float[16];
        mMatrixReady = false;
    }

    /**
     * Updates mModelViewMatrix, using the object's rotation, scale, and position.
     */
    private void recomputeMatrix() {
        float[] modelView = mModelViewMatrix;

        // Each multiplyMM(modelView, temp, modelView) left-multiplies, so a step added later is
        // applied to the vertex after the earlier ones. The result is translate * rotate * scale:
        // scale first, then rotate about the origin, then move to the position.
        Matrix.setIdentityM(modelView, 0);
        Matrix.setIdentityM(mTempMatrix, 0);
        Matrix.scaleM(mTempMatrix, 0, mScaleX, mScaleY, 1.0f);
        Matrix.multiplyMM(modelView, 0, mTempMatrix, 0, modelView, 0);

        // A zero angle would only multiply by the identity, so it is skipped. setRotateM
        // overwrites mTempMatrix entirely, so no identity reset is needed first.
        if (mAngle != 0.0f) {
            Matrix.setRotateM(mTempMatrix, 0, mAngle, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMM(modelView, 0, mTempMatrix, 0, modelView, 0);
        }
        // mTempMatrix may still hold the rotation, and translateM multiplies onto its contents, so
        // it must be reset first.
        Matrix.setIdentityM(mTempMatrix, 0);
        Matrix.translateM(mTempMatrix, 0, mPosX, mPosY, 0.0f);
        Matrix.multiplyMM(modelView, 0, mTempMatrix, 0, modelView, 0);

        mMatrixReady = true;
    }

    /**
     * Updates mModelViewMatrix like recomputeMatrix(), but first translates by the anchor position.
     */
    private void recomputeMatrixEx() {
        float[] modelView = mModelViewMatrix;

        Matrix.setIdentityM(modelView, 0);

        Matrix.setIdentityM(mTempMatrix, 0);
        // The anchor offset is applied before scale and rotation, so it is in unscaled sprite
        // units. Example: anchor (0.5,0), scale (2,2), angle 0, position (10,0) maps vertex (0,0)
        // to (0.5,0), then (1,0), then (11,0).
        Matrix.translateM(mTempMatrix, 0, mAnchorX, mAnchorY, 0.0f);
        Matrix.multiplyMM(modelView, 0, mTempMatrix, 0, modelView, 0);


        Matrix.setIdentityM(mTempMatrix, 0);
        Matrix.scaleM(mTempMatrix, 0, mScaleX, mScaleY, 1.0f);
        Matrix.multiplyMM(modelView, 0, mTempMatrix, 0, modelView, 0);

        if (mAngle != 0.0f) {
            Matrix.setRotateM(mTempMatrix, 0, mAngle, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMM(modelView, 0, mTempMatrix, 0, modelView, 0);
        }

        Matrix.setIdentityM(mTempMatrix, 0);
        Matrix.translateM(mTempMatrix, 0, mPosX, mPosY, 0.0f);
        Matrix.multiplyMM(modelView, 0, mTempMatrix, 0, modelView, 0);

        mMatrixReady = true;
    }



    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    /**
     * Sets the sprite scale (size).  Useful if the underlying rectangle is a unit square.
     */
    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        // Invalidates the cached matrix; the same holds for setRotation, setPosition and
        // setAnchorPosition.
        mMatrixReady = false;
    }

    /**
     * return current rotation angle.
     */
    public float getRotation() {
        return mAngle;
    }

    /**
     * Sets the sprite rotation angle, in degrees.  Sprite will rotate counter-clockwise.
     */
    public void setRotation(float angle) {
        // Normalize.  We're not expecting it to be way off, so just iterate.
        while (angle >= 360.0f) {
            angle -= 360.0f;
        }
        while (angle <= -360.0f) {
            angle += 360.0f;
        }

        mAngle = angle;
        mMatrixReady = false;
    }

    public float getPositionX() {
        return mPosX;
    }

    public float getPositionY() {
        return mPosY;
    }

    /**
     * Sets the sprite position.  (0,0) is at the center of the view, +X extends right, +Y
     * extends up.
     */
    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
        mMatrixReady = false;
    }

    public float getAnchorPositionX() {
        return mAnchorX;
    }

    public float getAnchorPositionY() {
        return mAnchorY;
    }

    /**
     * Sets the sprite anchor position.  (0,0) is at the center of the view, +X extends right, +Y
     * extends up.
     */
    public void setAnchorPosition(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        mMatrixReady = false;
    }


    /**
     * Returns the model-view matrix.
     */
    public float[] getModelViewMatrix() {
        // Rebuilds with the anchor-aware variant, so the anchor always takes part in drawing.
        if (!mMatrixReady) {
            recomputeMatrixEx();
        }
        // Returns the internal array, not a copy. Writes by the caller change the cached matrix
        // until the next rebuild.
        return mModelViewMatrix;
    }

    /**
     * Sets the drawing color for this sprite.
     */
    public void setColor(float red, float green, float blue) {
        mColor[0] = red;
        mColor[1] = green;
        mColor[2] = blue;
    }

    /**
     * Sets the texture to use for this sprite.
     */
    public void setTexture(int id) {
        mTextureId = id;
    }

    public float[] getColor() {
        // Returns the internal array, so edits change this sprite's color directly.
        return mColor;
    }

    /**
     * Does the drawing for this sprite.
     */
    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        // Compute model+view+projection matrix.
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);




        // mScratchMatrix now holds projection * model-view. It is reused on every draw call. The
        // texture matrix is the identity, so texture coordinates pass through unchanged.
        program.draw(mScratchMatrix, mDrawable.getVertexArray(), 0,
                mDrawable.getVertexCount(), mDrawable.getCoordsPerVertex(),
                mDrawable.getVertexStride(), GlUtil.IDENTITY_MATRIX, mDrawable.getTexCoordArray(),
                mTextureId, mDrawable.getTexCoordStride());

    }

    @Override
    public String toString() {
        // Anchor and texture id are not included.
        return "[Sprite2d pos=" + mPosX + "," + mPosY +
                " scale=" + mScaleX + "," + mScaleY +
                " angle=" + mAngle + " color={" + mColor[0] + "," + mColor[1] +
                "," + mColor[2] + "}" + " drawable=" + mDrawable + "]";
    }

}
