package com.alberen.shader;

import com.badlogic.gdx.math.Matrix4;

public class TransformBaseShader extends BaseRectShaderFBO {
    private static final String TAG = "TransformBaseShader";

    private float m_scaleX = 1.0f;
    private float m_scaleY = 1.0f;

    public void setScale(float scaleX, float scaleY) {
        this.m_scaleX = scaleX;
        this.m_scaleY = scaleY;
    }

    /**
     * Scratch matrices are shared by both helpers, so calls must not interleave across threads.
     */
    Matrix4 m_tmpMat1 = new Matrix4();
    Matrix4 m_scaleMat = new Matrix4();
    Matrix4 m_tmpMat2 = new Matrix4();

    Matrix4 m_inMat = new Matrix4();
    Matrix4 m_outMat = new Matrix4();

    /**
     * A 0..1 origin maps to -1..1 and is divided by the scale, e.g. origin 0.75 with m_scaleX 1
     * gives 0.5, with m_scaleX 2 gives 0.25.
     */
    private void priGetScale(float scaleOrigX, float scaleOrigY, float scale, Matrix4 inMat, Matrix4 outMat) {
        float transX = (scaleOrigX - 0.5f) * 2.0f / this.m_scaleX;
        float transY = (scaleOrigY - 0.5f) * 2.0f / this.m_scaleY;

        m_tmpMat1.d();
        m_tmpMat1.a(-transX, -transY, 0.0f);
        m_scaleMat.d();
        m_scaleMat.a(scale);
        m_scaleMat.b(m_tmpMat1);
        m_tmpMat2.d();
        m_tmpMat2.a(transX, transY, 0.0f);
        m_tmpMat2.b(m_scaleMat);
        outMat.a(m_tmpMat2).b(inMat);
    }

    /**
     * A 0..1 rate doubles into clip units, e.g. shift 0.5 with m_scaleX 1 gives 1.0.
     */
    private void priGetPosition(float shiftOrigX, float shiftOrigY, Matrix4 inMat, Matrix4 outMat) {
        float ratioX = 2.0f * shiftOrigX / this.m_scaleX;
        float ratioY = 2.0f * shiftOrigY / this.m_scaleY;

        m_tmpMat1.d();
        m_tmpMat1.a(ratioX, ratioY, 0.0f);
        outMat.a(m_tmpMat1).b(inMat);
    }

    /**
     * With update false, m_inMat stays untouched, so repeated calls all start from the same base.
     */
    private void priSetVertexMatrix(boolean update) {
        if (update) {
            m_inMat.a(m_outMat);
        }

        super.getBaseRectShader().setVertexMat(m_outMat.A);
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
