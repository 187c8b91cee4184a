/*
 * Uploads per-slot vertex positions into GL buffers and draws them as points with one fixed
 * program. The constructor creates one buffer per slot. setVertexCoordArray fills a slot and
 * records its point count. init builds the program and resolves its two handles. draw(idx) binds
 * that slot's buffer and issues the point draw with the current matrix. Every call touches GL
 * state, so it needs a current context, and init must succeed before draw has a program to use.
 */
package com.alberen.utils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a set of points as fixed-size red dots through one vertex buffer per slot. The constructor
 * already generates the GL buffers, so the class needs a thread with a current GL context.
 */
public class VBOPointShader {

    private final static String TAG = "VBOPointShader";

    /**
     * Each vertex is moved by the single matrix uniform and rasterised as a 10-pixel point; the
     * fragment shader paints every covered pixel opaque red.
     */
    private static final String POINT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMVPMatrix * aPosition;\n"
                    + "  gl_PointSize = 10.0;\n"
                    + "}\n";

    private static final String POINT_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);\n"
                    + "}\n";

    private final static int FLOAT_SIZE_BYTES = 4;
    /**
     * Flags for setVertexCoordArray: STATIC fills a slot only once, DYNAMIC re-uploads on every
     * call.
     */
    public static final int TAG_DRAW_STATIC   = 0;
    public static final int TAG_DRAW_DYNAMIC  = 1;

    private int maPositionHandle = 0;
    private int muMVPMatrixHandle = 0;

    private float[] mMVPMatrix = new float[16];
    /**
     * Matrix sent as uMVPMatrix on each draw; init points it at the identity matrix, and
     * setVertexMat stores the caller's array by reference, so later edits to that array show up in
     * the next draw.
     */
    private float[] mTmpVertaxMat;
    private int mProgram   = 0;

    /* 坐标 */
    private int vbo_id[]   = new int[1];
    /**
     * Set by draw and read by UploadCoord to pick which slot's buffer to bind.
     */
    private int m_draw_idx = 0;
    private int m_points_cnt[];


    private FloatBuffer m_vertextCoordArray[] = null;

    /**
     * count sets the number of slots; every per-slot array has that length, so valid slot indices
     * run from 0 to count-1.
     */
    public VBOPointShader(int count) {
        m_points_cnt = new int[count];
        m_vertextCoordArray = new FloatBuffer[count];
        vbo_id = new int[count];

        GLES20.glGenBuffers(count, vbo_id, 0);
    }

    public void setVertexMat(float[] data) {
        mTmpVertaxMat = data;
    }

    /**
     * 不释放需要调用这个函数来修改顶点矩阵,静态图形绘制使用
     * @param data
     * @param idx
     * @param flag
     */
    public void setVertexCoordArray(float[] data, int idx, int flag) {
        int usage;

        // A static slot that already holds a client buffer is left as it is, so later static calls
        // with new data are ignored.
        if (flag == TAG_DRAW_STATIC) {
            usage = GLES20.GL_STATIC_DRAW;
            if (m_vertextCoordArray[idx] != null) {
                return;
            }
        } else {
            usage = GLES20.GL_STREAM_DRAW;
        }

        // The direct buffer is reallocated only when it is missing or too small; a slot first
        // given 15 floats and then 9 keeps its 15-float buffer.
        if (m_vertextCoordArray[idx] == null || m_vertextCoordArray[idx].capacity() < data.length) {
            m_vertextCoordArray[idx] = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        // The point count follows each upload, at three floats per point: 12 floats
        // give 4 points.
        m_points_cnt[idx] = data.length / 3;

        // Rewinding after put makes the GL upload read from the start, and the next put also
        // writes from index 0.
        m_vertextCoordArray[idx].put(data).position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo_id[idx]);
        // Only data.length floats are sent, e.g. 9 floats = 36 bytes, even when the client buffer
        // is larger, and the GL store is replaced on every upload.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * FLOAT_SIZE_BYTES, m_vertextCoordArray[idx], usage);
    }


    public int  init() {
        Matrix.setIdentityM(mMVPMatrix, 0);
        mTmpVertaxMat = mMVPMatrix;

        // Returns ConfigParam's result; a negative value means the program or one of its handles
        // could not be set up.
        return ConfigParam();
    }

    private int ConfigParam() {
        int rc = -1;

        mProgram = GlUtil.createProgram(POINT_VERTEX_SHADER, POINT_FRAGMENT_SHADER);
        if (mProgram > 0) {
            maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
            if((rc = GlUtil.checkGlError("glGetAttribLocation aPosition")) < 0) return rc;
            if (maPositionHandle == -1) return -1;

            muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            if((rc = GlUtil.checkGlError("glGetUniformLocation uMVPMatrix")) < 0) return rc;
            if (muMVPMatrixHandle == -1) return -1;
        }

        return rc;
    }

	public void release() {
        GLES20.glDeleteBuffers(vbo_id.length, vbo_id, 0);
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
	}

    private int UploadCoord() {
        int rc = -1;

        GLES20.glEnableVertexAttribArray(maPositionHandle);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo_id[m_draw_idx]);
        // Reads three packed floats per vertex from offset 0 of the bound buffer; the 12-byte
        // stride matches the x,y,z layout that setVertexCoordArray counts as one point.
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
                3 * FLOAT_SIZE_BYTES, 0);
        if((rc = GlUtil.checkGlError("UploadCoord")) < 0) return rc;

        return rc;
    }

    public int  draw(int idx) {
        int rc = -1;

        GLES20.glUseProgram(mProgram);
        if((rc = GlUtil.checkGlError("glUseProgram")) < 0) return rc;

        m_draw_idx = idx;
        if((rc = UploadCoord()) < 0) return rc;

        // Set after glUseProgram because uniform calls apply to the program currently in use.
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mTmpVertaxMat, 0);

        // A slot that was never uploaded has a count of 0 and draws nothing.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, m_points_cnt[idx]);
        if((rc = GlUtil.checkGlError("glDrawArrays")) < 0) return rc;

        GLES20.glFlush();

        // Unbinding the buffer, disabling the attribute and clearing the program leave later GL
        // code with default state.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(maPositionHandle);

        GLES20.glUseProgram(0);

        return rc;
    }
}
