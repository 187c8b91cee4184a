/*
 * Draws indexed triangle meshes with a small OpenGL ES 2.0 program that multiplies 3-float
 * positions by a 4×4 matrix and, unless a ShaderCb supplies its own sources, colors every fragment
 * opaque white. The constructor creates one vertex buffer and one index buffer per slot.
 * setVertexCoordArray and setIdxArray fill a slot, and draw binds both buffers of the chosen slot
 * and calls glDrawElements. Every call needs the same current GL context. setShaderListener must
 * come before init, because the shader sources and extra uniform setup are read only there, and
 * init must come before draw. The copy style chosen in init sets blending on each draw, and
 * release frees the GL objects.
 */
package com.alberen.utils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class VBOShaderNonTexture {

    private final static String TAG = "VBOShaderNonTexture";
    public static final int TAG_DRAW_STATIC  = 0;  //for static buffer data.
    public static final int TAG_DRAW_DYNAMIC = 1;  //for non-static buffer data.

    public static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Bytes per index entry. draw reads the element buffer as GL_UNSIGNED_INT, so each index takes
     * four bytes.
     */
    private static final int INI_SIZE_BYTES = 4;

    private ShaderCb m_shader_cb = null;

    private static final String COPY_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "}\n";
    private static final String COPY_FRAGMENT_2D_SHADER =
            "precision mediump float;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = vec4(1.0,1.0,1.0,1.0);\n" +
                    "}\n";

    /**
     * Bit flags for init's copy_style, combined with |. draw reads the blend-mode bits only when
     * COPY_BLEND is set, and COPY_DIRECT alone leaves blending off. For example, COPY_BLEND |
     * COPY_BLEND_SRC_ONEMINUSSRC = 2 | 4 = 6 selects standard alpha blending.
     */
    public final static int COPY_DIRECT = (1<<0);
    public final static int COPY_BLEND = (1<<1);
    public final static int COPY_BLEND_SRC_ONEMINUSSRC = (1<<2);
    public final static int COPY_BLEND_ONE_ONEMINUSSRC = (1<<3);
    public final static int COPY_BLEND_MULTIPLICATION  = (1<<4);

    private int maPositionHandle = 0;
    private int muMVPMatrixHandle = 0;

    private int m_copy_style = COPY_DIRECT;

    private int mProgram = 0;

    private float[] mMVPMatrix = new float[16];

    /**
     * The matrix sent as uMVPMatrix on every draw. It refers either to mMVPMatrix or to the array
     * last given to setVertexMat, so later edits to that array reach the next draw without another
     * call.
     */
    private float[] mTmpVertaxMat;

    // 3D coord and index buffers
    private int[] vertex_texture_id = null;
    private int[] vbo_idx_id = null;
    private IntBuffer[] mIndixArray = null;
    private FloatBuffer[] m_vertextCoordArray = null;
    /**
     * Index count per slot, set by setIdxArray and used as the glDrawElements count. A slot that
     * was never filled draws zero elements.
     */
    private int[] m_idx_array_cnt = null;
    private int m_coord_cnts = 0;

    private ShaderUtils m_shader_info = null;

    public void setShaderListener(ShaderCb listener){
        m_shader_cb = listener;
    }

    /**
     * Generates coord_cnt buffer names for vertices and coord_cnt for indices, so slot ids for
     * every other method run from 0 to coord_cnt - 1. tex_target only goes to ShaderUtils.
     */
    public VBOShaderNonTexture(int tex_target, int coord_cnt) {

        vertex_texture_id = new int[coord_cnt];
        GLES20.glGenBuffers(coord_cnt, vertex_texture_id, 0);
        m_shader_info = new ShaderUtils(tex_target);

        m_coord_cnts = coord_cnt;
        m_idx_array_cnt = new int[coord_cnt];
        mIndixArray = new IntBuffer[coord_cnt];
        m_vertextCoordArray = new FloatBuffer[coord_cnt];
        vbo_idx_id = new int[coord_cnt];
        GLES20.glGenBuffers(coord_cnt, vbo_idx_id, 0);
    }

    /**
     * A second TAG_DRAW_STATIC call for an id returns without uploading. The direct buffer grows
     * when a later array is longer, and the draw count follows each upload.
     */
    public void setIdxArray(int[] idx_array, int idx_array_id, int draw_tag){
        int usage = GLES20.GL_STREAM_DRAW;

        if(draw_tag == TAG_DRAW_STATIC){
            usage = GLES20.GL_STATIC_DRAW;
            if(mIndixArray[idx_array_id] != null){
                return;
            }
        }

        // Capacity counts ints, not bytes. A shorter array reuses the buffer: with capacity 6, a
        // 3-entry array uploads 12 bytes and sets the count to 3, and the old tail goes unused.
        if(mIndixArray[idx_array_id] == null || mIndixArray[idx_array_id].capacity() < idx_array.length){
            mIndixArray[idx_array_id] = ByteBuffer
                    .allocateDirect(idx_array.length * INI_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder())
                    .asIntBuffer();
        }
        m_idx_array_cnt[idx_array_id] = idx_array.length;

        // put moves the position to the array length, so resetting it to 0 makes glBufferData read
        // from the first index.
        mIndixArray[idx_array_id].put(idx_array).position(0);

        // The buffer must be bound first, because glBufferData writes into whatever buffer is
        // bound to the element-array target. Each call replaces that buffer's whole store and uses
        // the given usage hint.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_idx_id[idx_array_id]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,
                idx_array.length * INI_SIZE_BYTES,
                mIndixArray[idx_array_id],
                usage);
    }

    /**
     * Each coord_id uploads into its own GL buffer, vertex_texture_id[coord_id], which draw uses
     * for that id. Each slot's direct buffer grows as in setIdxArray, and static calls follow the
     * same rule as there.
     */
    public void setVertexCoordArray(float[] vertext_coord_array, int coord_id, int draw_tag) {

        int usage = GLES20.GL_STREAM_DRAW;

        if (draw_tag == TAG_DRAW_STATIC) {
            usage = GLES20.GL_STATIC_DRAW;
            if(m_vertextCoordArray[coord_id] != null)
                return;
        }

        if(m_vertextCoordArray[coord_id] == null || m_vertextCoordArray[coord_id].capacity() < vertext_coord_array.length) {
            m_vertextCoordArray[coord_id] = ByteBuffer
                    .allocateDirect(vertext_coord_array.length * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }

        // Same position reset as for indices. Positions are packed as three floats per vertex (see
        // UploadCoord), so a quad of 4 vertices needs 12 floats, uploaded as 48 bytes.
        m_vertextCoordArray[coord_id].put(vertext_coord_array).position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,  vertex_texture_id[coord_id]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertext_coord_array.length * FLOAT_SIZE_BYTES,
                m_vertextCoordArray[coord_id], usage);
    }

    /**
     * Deletes the shader helper, both buffer sets and the program, and nulls or zeroes each field,
     * so a second call does nothing. It always returns 0.
     */
    public int release() {
        if (m_shader_info != null) {
            m_shader_info.release();
            m_shader_info = null;
        }
        if (vertex_texture_id != null) {
            GLES20.glDeleteBuffers(vertex_texture_id.length, vertex_texture_id, 0);
            vertex_texture_id = null;
        }
        if (vbo_idx_id != null) {
            GLES20.glDeleteBuffers(vbo_idx_id.length, vbo_idx_id, 0);
            vbo_idx_id = null;
        }
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        return 0;
    }

    /**
     * Keeps the caller's array by reference, not as a copy. A later init points the matrix back at
     * the identity.
     */
    public void setVertexMat(float[] SrcMat) {
        mTmpVertaxMat = SrcMat;
    }

    public void setTextureMat(float[] SrcMat) {
    }

    /**
     * Resets the stored matrix to identity, drops any matrix given to setVertexMat and records the
     * blend style. It then compiles and links the program and returns ConfigParam's result.
     */
    public int init(int params, int copy_style) {

        Matrix.setIdentityM(mMVPMatrix, 0);
        mTmpVertaxMat = mMVPMatrix;
        m_copy_style = copy_style;

        return ConfigParam();
    }

    /**
     * Returns -1 when linking fails or when aPosition or uMVPMatrix cannot be found, so a custom
     * shader must declare and use both. Returns a negative value from a failed GL error check.
     * Otherwise it returns the callback's init_additional_parame result, or the last error-check
     * result when no callback is set.
     */
    private int ConfigParam() {
        int iRet = -1;

        String vertexShader = "";
        String fragmentShader = "";

        if(m_shader_cb != null) {
            vertexShader = m_shader_cb.getVertexShader();
            fragmentShader = m_shader_cb.getFragmentShader(1);
        }

        // An empty string from the callback falls back to the built-in source, so a callback may
        // replace just one of the two shaders.
        if(vertexShader.equals("")){
            vertexShader = COPY_VERTEX_SHADER;
        }

        if(fragmentShader.equals("")){
            fragmentShader = COPY_FRAGMENT_2D_SHADER;
        }

        mProgram = GlUtil.createProgram(vertexShader, fragmentShader);
        if (mProgram > 0) {
            maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");

            iRet = GlUtil.checkGlError("glGetAttribLocation " + "aPosition");
            if (iRet < 0) {
                return iRet;
            }

            if (maPositionHandle == -1) {
                return -1;
            }

            muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

            iRet = GlUtil.checkGlError("glGetUniformLocation " + "uMVPMatrix");
            if (iRet < 0) {
                return iRet;
            }

            if (muMVPMatrixHandle == -1) {
                return -1;
            }

            // The callback receives the linked program so it can look up the locations of its own
            // uniforms and attributes.
            if(m_shader_cb != null){
                iRet = m_shader_cb.init_additional_parame(mProgram);
            }
        }

        return iRet;
    }

    /**
     * Binds the slot's vertex buffer to aPosition as 3 packed floats per vertex (stride 12 bytes,
     * offset 0). GL fills the vec4's w with 1.
     */
    private int UploadCoord(int idx) {
        int iRet = 0;

        GLES20.glEnableVertexAttribArray(maPositionHandle);
        iRet = GlUtil.checkGlError("glEnableVertexAttribArray "+ "maPositionHandle");
        if (iRet < 0) {
            return iRet;
        }

        // The buffer must be bound before glVertexAttribPointer, which ties the attribute to it
        // and treats the final 0 as a byte offset inside it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertex_texture_id[idx]);
        iRet= GlUtil.checkGlError("glBindBuffer " + "vertex_texture_id[idx]");
        if (iRet < 0) {
            return iRet;
        }

        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * FLOAT_SIZE_BYTES,0);

        iRet= GlUtil.checkGlError("glVertexAttribPointer " + "maPositionHandle");

        return iRet;
    }

    /**
     * tex_idx_id picks the slot whose vertex and index buffers are drawn. The steps run in order:
     * use the program, set blending, bind positions, load the matrix and the callback uniforms
     * (both need the program in use), draw, then undo the GL state. A negative GL check result
     * returns at once.
     */
    public int draw(int tex_id, int tex_idx_id) {
        int iRet = -1;

        GLES20.glUseProgram(mProgram);

        iRet = GlUtil.checkGlError("glUseProgram");
        if (iRet < 0) {
            return iRet;
        }

        if ((m_copy_style & COPY_BLEND) != 0) {
            GLES20.glEnable(GLES20.GL_BLEND);
            iRet = GlUtil.checkGlError("glEnable");
            if (iRet < 0) {
                return iRet;
            }

            // When several mode bits are set, multiplication wins, then
            // SRC_ALPHA/ONE_MINUS_SRC_ALPHA, then ONE/ONE_MINUS_SRC_ALPHA. Multiplication outputs
            // source × destination for both color and alpha, because the destination factor is
            // zero.
            if ((m_copy_style&COPY_BLEND_MULTIPLICATION) != 0){
                GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);
                GLES20.glBlendFuncSeparate(GLES20.GL_DST_COLOR, GLES20.GL_ZERO, GLES20.GL_DST_ALPHA, GLES20.GL_ZERO);
            } else if ((m_copy_style & COPY_BLEND_SRC_ONEMINUSSRC) != 0) {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else if ((m_copy_style & COPY_BLEND_ONE_ONEMINUSSRC) != 0) {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                // COPY_BLEND with no mode bit sets both factors to zero, so every covered pixel
                // becomes (0, 0, 0, 0).
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ZERO);
            }
        }

        iRet = UploadCoord(tex_idx_id);
        if (iRet < 0) {
            return iRet;
        }

        // transpose is false, so the array is read in column-major order, which is the layout
        // android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mTmpVertaxMat, 0);

        if(m_shader_cb != null){
            iRet = m_shader_cb.set_additional_parame();
            if (iRet < 0) {
                return iRet;
            }
        }

        // This binding selects which index buffer glDrawElements reads. Offset 0 starts at its
        // first index.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_idx_id[tex_idx_id]);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_idx_array_cnt[tex_idx_id], GLES20.GL_UNSIGNED_INT ,0);

        iRet = GlUtil.checkGlError("glDrawArrays");
        if (iRet < 0) {
            return iRet;
        }

        GLES20.glFlush();
        // Blending is turned off again only when this draw turned it on.
        if ((m_copy_style & COPY_BLEND) != 0) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        if(m_shader_cb != null){
            m_shader_cb.draw_end();
        }

        // Unbinding the buffers, the attribute array and the program keeps this draw's state from
        // affecting later GL code in the same context.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(maPositionHandle);

        GLES20.glUseProgram(0);

        return iRet;
    }
};
