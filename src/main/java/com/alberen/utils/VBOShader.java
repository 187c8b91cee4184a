/*
 * Draws textured triangles from per-slot vertex, texture-coordinate and index buffers. The program
 * samples either an external OES texture or a plain 2D texture. The constructor creates the GL
 * buffers for cnts slots, and the set...Array methods fill a slot. init picks the sampler kind and
 * blend mode and builds the program. draw(texid, idx) then binds the texture and that slot's
 * buffers and issues an indexed triangle draw. An optional ShaderCb can replace either shader
 * source, resolve extra handles at init, set extra uniforms before each draw and run code after
 * it.
 */
package com.alberen.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class VBOShader {

	private final static String TAG = "VBOShader";
	
	/**
	 * Positions go through uMVPMatrix; texture coordinates go through uSTMatrix, and only x and y
	 * reach the fragment stage.
	 */
	private static final String COPY_VERTEX_SHADER =
	        "uniform mat4 uMVPMatrix;\n"
	      + "uniform mat4 uSTMatrix;\n"
	      + "attribute vec4 aPosition;\n"
	      + "attribute vec4 aTextureCoord;\n"
	      + "varying vec2 vTextureCoord;\n"
	      + "void main() {\n"
	      + "  gl_Position = uMVPMatrix * aPosition;\n"
	      + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
	      + "}\n";
	
	/**
	 * Needs the external-image extension; chosen when the shader style is 0.
	 */
	private static final String COPY_FRAGMENT_OES_SHADER =	
		  "#extension GL_OES_EGL_image_external : require\n"
		+ "precision mediump float;\n"
		+ "varying vec2 vTextureCoord;\n"
	    + "uniform samplerExternalOES sTexture;\n"
	    + "void main() {\n"
	    + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
	    + "}\n";
	
	/**
	 * Same sampling on a regular 2D texture; chosen for any non-zero shader style.
	 */
	private static final String COPY_FRAGMENT_2D_SHADER =	
		  "precision mediump float;\n"
		+ "varying vec2 vTextureCoord;\n"
	    + "uniform sampler2D sTexture;\n"
	    + "void main() {\n"
	    + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
	    + "}\n";
	
	public final static int FLOAT_SIZE_BYTES   = 4;
    /**
     * Bytes per index in the int index buffers, matching GL_UNSIGNED_INT in draw.
     */
    private static final int INI_SIZE_BYTES    = 4;
	/**
	 * Floats per vertex: 3 for positions and 2 for texture coordinates, used as both size and
	 * stride in UploadCoord.
	 */
	public final static int VERTEX_COOD_SIZE   = 3;
	public final static int TEXTURE_COOD_SIZE  = 2;
	public final static int TAG_DRAW_STATIC    = 0;
	public final static int TAG_DRAW_DYNAMIC   = 1;

    /* 拷贝的属性*/
	public static final int COPY_DIRECT               = (1<<0);
	/**
	 * These bits are combined into copy_style; blending happens only when COPY_BLEND is set, and
	 * the remaining bits then pick the blend factors.
	 */
	public static final int COPY_BLEND                = (1<<1);
	public static final int COPY_BLEND_SRC_ONEMINUSSRC = (1<<2);   //Alpha通道 = 源Alpha值*源Alpha + (1-源Alpha)*目标Alpha
	public static final int COPY_BLEND_ONE_ONEMINUSSRC = (1<<3);   //目标颜色 = 源颜色 + (1-源颜色的A)*目标颜色
	public static final int COPY_BLEND_MULTIPLICATION  = (1<<4);   //源的颜色 * 目标的颜色

    private ShaderUtils m_shader_info = null;

    /**
     * Both are set by init; the style given to the constructor goes only to ShaderUtils.
     */
    private int     m_copy_style      = COPY_DIRECT;
    private int     m_shader_style    = 0;           //用来区别使用oes还是2D

    private int     maPositionHandle  = 0;
    private int     maTextureHandle   = 0;
    private int     mSampleHandle     = 0;
    private int     muMVPMatrixHandle = 0;
    private int     muSTMatrixHandle  = 0;

    private int     mProgram	      = 0;
    private float[] mMVPMatrix        = new float[16];
    private float[] mSTMatrix         = new float[16];
    /**
     * Matrices sent on each draw; init points them at identity, and setVertexMat and setTextureMat
     * replace them with caller arrays held by reference.
     */
    private float[] mTmpVertaxMat;
    private float[] mTmpTextureMat;

    private ShaderCb m_shader_cb       = null;

	/* 坐标 */
    private int vertex_texture_id[] = null;                //每个slot两个: 2*idx 顶点, 2*idx+1 纹理
    
    /* 绘图顺序 */
	private int vbo_idx_id[] = null;
    /**
     * Slot count, kept so release can delete the same number of buffers that were generated.
     */
    private int m_coord_cnts = 0;
    private IntBuffer mIndixArray[]      = null;           //绘图顺序
    private FloatBuffer m_vertextCoordArray[] = null;      //顶点坐标
    private FloatBuffer m_textureCoordArray[] = null;      //纹理坐标
    private int m_idx_array_cnt[] = null;

    /**
     * cnts sets the number of slots, so valid indices run from 0 to cnts-1.
     */
    public VBOShader(int shader_style, int cnts) {
		// Each of the cnts slots has its own vertex, texture-coordinate and index buffer.
		vertex_texture_id = new int[2 * cnts];
		GLES20.glGenBuffers(2 * cnts, vertex_texture_id, 0);
		m_shader_info       = new ShaderUtils(shader_style);
		m_coord_cnts        = cnts;
		m_idx_array_cnt     = new int[m_coord_cnts];
		mIndixArray         = new IntBuffer[m_coord_cnts];
		m_vertextCoordArray = new FloatBuffer[m_coord_cnts];
		m_textureCoordArray = new FloatBuffer[m_coord_cnts];

		vbo_idx_id          = new int[m_coord_cnts];
	    // One element buffer per slot, kept apart from the vertex and texture buffers.
	    GLES20.glGenBuffers(m_coord_cnts, vbo_idx_id, 0);
    }
    
    public void setShaderListener(ShaderCb listener) {
    	m_shader_cb = listener;
    }

    /**
     * 设置顺序绘制坐标
     * @param data
     * @param idx
     * @param flag
     */
    public void setIdxArray(int[] data, int idx, int flag) {
	    int usage;

	    // A static slot that already has an index buffer keeps its first data and later static
	    // calls return at once.
	    if (flag == TAG_DRAW_STATIC) {
		    usage = GLES20.GL_STATIC_DRAW;
		    if (mIndixArray[idx] != null) {
			    return;
		    }
	    } else {
		    usage = GLES20.GL_STREAM_DRAW;
	    }

	    // Reallocated only when missing or too small; a slot first given 12 indices and then 6
	    // keeps its 12-int buffer.
	    if (mIndixArray[idx] == null || mIndixArray[idx].capacity() < data.length) {
		    mIndixArray[idx] = ByteBuffer.allocateDirect(data.length * INI_SIZE_BYTES)
				    .order(ByteOrder.nativeOrder()).asIntBuffer();
	    }
	    // The index count follows the latest upload: two triangles take 6 indices.
	    m_idx_array_cnt[idx] = data.length;

        mIndixArray[idx].put(data).position(0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_idx_id[idx]);
        // Only the newest data.length indices are uploaded, e.g. 6 indices = 24 bytes, and draw
        // uses that same count.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, data.length * INI_SIZE_BYTES,
				mIndixArray[idx], usage);
    }
    
    /**
     * 不释放需要调用这个函数来修改顶点矩阵,静态图形绘制使用
     * @param data
     * @param idx
     * @param flag
     */
    public void setVertexCoordArray(float[] data, int idx, int flag) {
        int usage;
    	
    	// Same static/dynamic rule as setIdxArray: a static slot that already has a buffer keeps
    	// its first data.
    	if (flag == TAG_DRAW_STATIC) {
    		usage = GLES20.GL_STATIC_DRAW;
    		if (m_vertextCoordArray[idx] != null) {
    			return;
    		}
    	} else {
    		usage = GLES20.GL_STREAM_DRAW;
    	}
    	
    	if (m_vertextCoordArray[idx] == null || m_vertextCoordArray[idx].capacity() < data.length) {
	    	m_vertextCoordArray[idx] = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
	                .order(ByteOrder.nativeOrder()).asFloatBuffer();
    	}
    	
        m_vertextCoordArray[idx].put(data).position(0); 	

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertex_texture_id[2 * idx]);
        // The byte size comes from the new data, so 12 floats (four x,y,z vertices) upload 48
        // bytes even when the client buffer is larger.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * FLOAT_SIZE_BYTES,
        		m_vertextCoordArray[idx], usage);
    }
    
    public void setTextureCoordArray(float[] data, int idx, int flag) {
        int usage;
    	
    	if (flag == TAG_DRAW_STATIC) {
    		usage = GLES20.GL_STATIC_DRAW;
    		if (m_textureCoordArray[idx] != null) {
    			return;
    		}
    	} else {
    		usage = GLES20.GL_STREAM_DRAW;
    	}
    	
    	// Reused when big enough; a slot first given 8 floats and then 6 keeps its 8-float buffer
    	// and uploads 24 bytes.
    	if (m_textureCoordArray[idx] == null || m_textureCoordArray[idx].capacity() < data.length) {
	    	m_textureCoordArray[idx] = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
	                .order(ByteOrder.nativeOrder()).asFloatBuffer();
    	}
    	
        m_textureCoordArray[idx].put(data).position(0); 	

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertex_texture_id[2 * idx + 1]);
        // Goes into the slot's second buffer, which UploadCoord binds for aTextureCoord.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * FLOAT_SIZE_BYTES,
        		m_textureCoordArray[idx], usage);
    }
    
    public int release() {
        int rc = 0;

        // ShaderUtils is released once and the reference cleared, so a second release skips it.
        if (m_shader_info != null) {
            m_shader_info.release();
            m_shader_info = null;
        }

        GLES20.glDeleteBuffers(2 * m_coord_cnts, vertex_texture_id, 0);
        GLES20.glDeleteBuffers(m_coord_cnts, vbo_idx_id, 0);
        // Zero-filled id arrays replace the deleted ones, so a repeated release passes only zero
        // ids to glDeleteBuffers, which GL ignores.
        vertex_texture_id = new int[2 * m_coord_cnts];
        vbo_idx_id = new int[m_coord_cnts];
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }

        // Returns 0 on every path.
        return rc;
    }
    
    public void setVertexMat(float[] data) {
    	mTmpVertaxMat = data;
    }
    
    public void setTextureMat(float[] data) {
    	mTmpTextureMat = data;
    }

    /**
     * shader_style picks OES (0) or 2D (any other value) for both the fragment shader and the
     * texture target in draw; copy_style is a mask of the COPY_ flags.
     */
    public int  init(int shader_style, int copy_style) {
        int rc = 0;

        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mSTMatrix, 0);
        mTmpVertaxMat  = mMVPMatrix;
        mTmpTextureMat = mSTMatrix;

        m_copy_style   = copy_style;
        m_shader_style = shader_style;

        if((rc = ConfigParam()) < 0) return rc;

        return rc;
    }

    private int ConfigParam() {
        int rc = -1;
        String vertext_shader = "";
        String frag_shader = "";

        // Callback sources take priority; an empty string from either getter falls back to the
        // built-in source for that stage.
        if (m_shader_cb != null) {
            vertext_shader = m_shader_cb.getVertexShader();
            frag_shader = m_shader_cb.getFragmentShader(m_shader_style);
        }

        if (vertext_shader.equals("")) vertext_shader = COPY_VERTEX_SHADER;

        if (frag_shader.equals("")) {
            if (m_shader_style == 0) {
                frag_shader = COPY_FRAGMENT_OES_SHADER;
            } else {
                frag_shader = COPY_FRAGMENT_2D_SHADER;
            }
        }

        // All five handles below must resolve or -1 is returned, so a custom shader must still
        // declare aPosition, aTextureCoord, uMVPMatrix, uSTMatrix and sTexture.
        mProgram = GlUtil.createProgram(vertext_shader, frag_shader);
        if (mProgram > 0) {
            maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
            if((rc = GlUtil.checkGlError("glGetAttribLocation aPosition")) < 0) return rc;
            if (maPositionHandle == -1) return -1;

            maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
            if((rc = GlUtil.checkGlError("glGetAttribLocation aTextureCoord")) < 0) return rc;
            if (maTextureHandle == -1) return -1;

            muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            if((rc = GlUtil.checkGlError("glGetUniformLocation uMVPMatrix")) < 0) return rc;
            if (muMVPMatrixHandle == -1) return -1;

            muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
            if((rc = GlUtil.checkGlError("glGetUniformLocation uSTMatrix")) < 0) return rc;
            if (muSTMatrixHandle == -1) return -1;

            mSampleHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
            if((rc = GlUtil.checkGlError("glGetUniformLocation mSampleHandle")) < 0) return rc;
            if (mSampleHandle == -1) return -1;

            // With a callback, its return value becomes the result, so a negative value there
            // makes init fail.
            if (m_shader_cb != null) {
                rc = m_shader_cb.init_additional_parame(mProgram);
            }
        }

        return rc;
    }
    
    private int UploadCoord(int idx) {
    	int rc = -1;

        GLES20.glEnableVertexAttribArray(maPositionHandle);
        if((rc = GlUtil.checkGlError("glEnableVertexAttribArray maPositionHandle")) < 0) return rc;
        GLES20.glEnableVertexAttribArray(maTextureHandle);
        if((rc = GlUtil.checkGlError("glEnableVertexAttribArray maTextureHandle")) < 0) return rc;

        // Each glVertexAttribPointer records the buffer bound at that moment, so binding the
        // texture buffer next leaves the position attribute pointing at the vertex buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertex_texture_id[2 * idx]);
        if((rc = GlUtil.checkGlError("glBindBuffer vertex_texture_id[2 * idx]")) < 0) return rc;
        GLES20.glVertexAttribPointer(maPositionHandle, VERTEX_COOD_SIZE, GLES20.GL_FLOAT, false, 
        		VERTEX_COOD_SIZE * FLOAT_SIZE_BYTES, 0);
        if((rc = GlUtil.checkGlError("glVertexAttribPointer maPositionHandle")) < 0) return rc;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertex_texture_id[2 * idx + 1]);
        if((rc = GlUtil.checkGlError("glBindBuffer vertex_texture_id[2 * idx + 1]")) < 0) return rc;
        GLES20.glVertexAttribPointer(maTextureHandle, TEXTURE_COOD_SIZE, GLES20.GL_FLOAT, false, 
        		TEXTURE_COOD_SIZE * FLOAT_SIZE_BYTES, 0);
        if((rc = GlUtil.checkGlError("glVertexAttribPointer maTextureHandle")) < 0) return rc;

    	return rc;
    }
    
    public int  draw(int texid, int idx) {
    	int rc = -1;

        GLES20.glUseProgram(mProgram);
        if((rc = GlUtil.checkGlError("glUseProgram")) < 0) return rc;

        // Blending is enabled only when COPY_BLEND is set; mode bits alone do nothing. For
        // example, COPY_BLEND|COPY_BLEND_SRC_ONEMINUSSRC (2|4 = 6) turns on ordinary alpha
        // blending.
        if ((m_copy_style  & COPY_BLEND) != 0) {
            GLES20.glEnable(GLES20.GL_BLEND);
            if((rc = GlUtil.checkGlError("glEnable")) < 0) return rc;

            // Multiplication takes precedence over the other modes; factors DST_COLOR and ZERO
            // give source times destination, e.g. source red 0.5 over destination red 0.8 gives
            // 0.4.
            if ((m_copy_style & COPY_BLEND_MULTIPLICATION) != 0) {
                GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);
                GLES20.glBlendFuncSeparate(
                        GLES20.GL_DST_COLOR,
                        GLES20.GL_ZERO,
                        GLES20.GL_DST_ALPHA,
                        GLES20.GL_ZERO);
            } else {
                int src_type  = 0;
                int dest_type = 0;

                // SRC_ALPHA with ONE_MINUS_SRC_ALPHA mixes by source alpha: alpha 0.25, source red
                // 1.0 and destination red 0.0 give 0.25; ONE with ONE_MINUS_SRC_ALPHA adds the
                // source colour unscaled.
                if ((m_copy_style & COPY_BLEND_SRC_ONEMINUSSRC) != 0) {
                    src_type  = GLES20.GL_SRC_ALPHA;                 //四个颜色成分乘以alpha
                    dest_type = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                } else if ((m_copy_style & COPY_BLEND_ONE_ONEMINUSSRC) != 0) {
                    src_type  = GLES20.GL_ONE;
                    dest_type = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                }

                GLES20.glBlendFunc(src_type, dest_type);         //根据混合公式 和 alpha分量
            }
        }

        // sTexture is not assigned in this class, and a sampler uniform defaults to unit 0, which
        // is the unit activated here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if((rc = GlUtil.checkGlError("glActiveTexture")) < 0) return rc;

        int tex_style;
        // The target must match the sampler type ConfigParam chose for the same style, or the
        // bound texture would not be the one sampled.
        if (m_shader_style == 0) {
            tex_style = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        } else {
            tex_style = GLES20.GL_TEXTURE_2D;
        }

        GLES20.glBindTexture(tex_style, texid);
        if((rc = GlUtil.checkGlError("glBindTexture")) < 0) return rc;

        if((rc = UploadCoord(idx)) < 0) return rc;
        
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mTmpVertaxMat, 0);
        // Set after glUseProgram because uniform calls apply to the program in use.
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mTmpTextureMat, 0);

        if (m_shader_cb != null) {
            // The callback runs after the built-in uniforms and before the draw; a negative result
            // skips the draw.
            if ((rc = m_shader_cb.set_additional_parame()) < 0) return  rc;
        }

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_idx_id[idx]);
		// Draws m_idx_array_cnt[idx] indices as triangles, so 6 indices give 2 triangles; the
		// indices are read as 4-byte values, as setIdxArray stores them.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_idx_array_cnt[idx], GLES20.GL_UNSIGNED_INT, 0);
	    if((rc = GlUtil.checkGlError("glDrawArrays")) < 0) return rc;

        GLES20.glFlush();

        // Disabled only if it was enabled above, so blending is back to its default for other
        // drawing.
        if ((m_copy_style  & COPY_BLEND) != 0) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        if (m_shader_cb != null) {
            m_shader_cb.draw_end();
        }

        // Unbinding everything leaves later GL code with default buffers, attributes and texture
        // and no program in use.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(maPositionHandle);
        GLES20.glDisableVertexAttribArray(maTextureHandle);
        GLES20.glBindTexture(tex_style, 0);
        GLES20.glUseProgram(0);

    	return rc;
    }
}
