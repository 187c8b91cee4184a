/*
 * Builds a 4x4 vertex transform for the inherited rect shader from pivot scaling and translation,
 * and sends its values to the base shader on each call. The public setScale and setPosition
 * overloads each rebuild m_outMat from the committed m_inMat. With update true, the result becomes
 * the new base, so later calls stack on it. With update false, the next call starts again from the
 * last committed matrix.
 */
package com.alberen.shader;

import com.badlogic.gdx.math.Matrix4;

public class TransformBaseShader extends BaseRectShaderFBO {
    private static final String TAG = "TransformBaseShader";

    /**
     * Aspect divisors for pivot and shift values. The default 1 leaves those values unchanged.
     */
    private float m_scaleX = 1.0f;
    private float m_scaleY = 1.0f;

    public void setScale(float scaleX, float scaleY) {
        this.m_scaleX = scaleX;
        this.m_scaleY = scaleY;
    }

    /**
     * Scratch matrices reused by both helpers on every call, so no call allocates a matrix.
     */
    Matrix4 m_tmpMat1 = new Matrix4();
    Matrix4 m_scaleMat = new Matrix4();
    Matrix4 m_tmpMat2 = new Matrix4();

    /**
     * m_inMat holds the committed transform that each call starts from. m_outMat holds the latest
     * result.
     */
    Matrix4 m_inMat = new Matrix4();
    Matrix4 m_outMat = new Matrix4();

    private void priGetScale(float scaleOrigX, float scaleOrigY, float scale, Matrix4 inMat, Matrix4 outMat) {
        // Maps a 0..1 pivot to -1..1: with scaleOrigX 0.75 and m_scaleX 1, transX is 0.5.
        float transX = (scaleOrigX - 0.5f) * 2.0f / this.m_scaleX;
        float transY = (scaleOrigY - 0.5f) * 2.0f / this.m_scaleY;

        m_tmpMat1.idt();
        m_tmpMat1.translate(-transX, -transY, 0.0f);
        m_scaleMat.idt();
        m_scaleMat.scl(scale);
        // After this step m_tmpMat2 is T(t)·S·T(-t), which scales about the pivot so the pivot
        // stays fixed.
        m_scaleMat.mul(m_tmpMat1);
        m_tmpMat2.idt();
        m_tmpMat2.translate(transX, transY, 0.0f);
        m_tmpMat2.mul(m_scaleMat);
        // The new transform is left-multiplied, so it acts after whatever m_inMat already does.
        outMat.set(m_tmpMat2).mul(inMat);
    }

    private void priGetPosition(float shiftOrigX, float shiftOrigY, Matrix4 inMat, Matrix4 outMat) {
        // A shift of 0.25 with m_scaleX 1 gives a translation of 0.5, which is a quarter of the
        // 2-unit-wide -1..1 range.
        float ratioX = 2.0f * shiftOrigX / this.m_scaleX;
        float ratioY = 2.0f * shiftOrigY / this.m_scaleY;

        m_tmpMat1.idt();
        m_tmpMat1.translate(ratioX, ratioY, 0.0f);
        outMat.set(m_tmpMat1).mul(inMat);
    }

    private void priSetVertexMatrix(boolean update) {
        // Committing copies m_outMat into m_inMat so the next transform builds on this one.
        if (update) {
            m_inMat.set(m_outMat);
        }

        super.getBaseRectShader().setVertexMat(m_outMat.val);
    }

    public void setScale(float posX, float posY, float scale, boolean update) {
        priGetScale(posX, posY, scale, m_inMat, m_outMat);
        priSetVertexMatrix(update);
    }

    public void setPosition(float rateX, float rateY, boolean update) {
        priGetPosition(rateX, rateY, m_inMat, m_outMat);
        priSetVertexMatrix(update);
    }
}
