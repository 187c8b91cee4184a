/*
 * Uploads a caller-supplied IntBuffer of pixels into a GL texture and draws that texture into the
 * destination viewport through a CopyShader. create builds the shader and the texture, and
 * update_buf records the buffer, its size and a texture matrix. drawSelf_child uploads only when a
 * new buffer has arrived, while drawDst_child draws whenever any buffer has been given.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.ShaderUtils;

import java.nio.IntBuffer;

public class IntBufferRender extends RenderObj{
	private static final String TAG="IntBufferRender";
	private static final int SHADER_STYLE = 1;
	
	private CopyShader m_copy_shader=null;
	private int[] m_texture_id=new int[1];
	/**
	 * Holds -12345 until create obtains a texture, so release_child, which deletes only ids above
	 * zero, skips deletion when no texture was made.
	 */
	private int mTextureID=-12345;
	
	private int m_copy_style=6;
	private IntBuffer m_buf=null;
	private float[] mMat;
	private boolean m_bIsUpdate=false;
	private boolean m_bIsReady=false;
	
	private int m_buf_w=0;
	private int m_buf_h=0;
	
	private int m_coord_style=1;
	
	private int idx=0;
	
	public IntBufferRender(int style){
		m_copy_style=style;
	}

	@Override
	public int getTextureId() {
		return mTextureID;
	}

	@Override
	public int create(int style) {
		int ret=super.create(style);
		if (ret<0){
			return ret;
		}
		
		m_copy_shader=new CopyShader(m_coord_style);
		ret=m_copy_shader.init(SHADER_STYLE, m_copy_style);
		if (ret<0){
			return ret;
		}
		mTextureID=ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
		if (mTextureID<0){
			ret=-1;
			return ret;
		}
		ret=ShaderUtils.s_setTexParam(SHADER_STYLE);
		return ret;
	}
	
	/**
	 * @param buf   当前帧
	 * @param width  当前图像宽
	 * @param height 当前图像高
	 * @param matrix 纹理变换矩阵
	 */
	public void update_buf(IntBuffer buf,int width,int height,float[] matrix){
		m_buf=buf;
		m_buf_w=width;
		m_buf_h=height;
		mMat=matrix;
		m_bIsUpdate=true;
		m_bIsReady=true;
	}
	
	@Override
	public int drawSelf_child() {
		int ret=0;
		if (m_bIsUpdate){
			// The flag is cleared before the upload, so each buffer is uploaded at most once, even
			// when s_texImage2D reports a failure.
			m_bIsUpdate=false;
			ret=ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, m_buf_w, m_buf_h, m_buf);
		}
		return ret;
	}
	
	@Override
	public int drawDst_child() {
		int ret=0;
		// m_bIsReady is never cleared, so after the first update_buf the last uploaded frame is
		// drawn again on every call.
		if (m_bIsReady){
			GLES20.glViewport(m_dst_offx,m_dst_offy,m_dst_width,m_dst_height);
			m_copy_shader.setTextureMat(mMat);
			ret=m_copy_shader.draw(mTextureID);
		}
		return ret;
	}

	@Override
	public void release_child() {
		if (mTextureID>0){
			GLES20.glDeleteTextures(1, m_texture_id, 0);
		}
		
		if (m_copy_shader!=null){
			m_copy_shader.release();
			m_copy_shader=null;
		}
	}

}
