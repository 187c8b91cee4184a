/*
 * Draws one rectangle into its own offscreen framebuffer: render attaches the framebuffer, runs
 * the optional DrawCall hooks around a draw of the input texture by the wrapped BaseRectShader,
 * and returns the framebuffer's texture id. When the object is disabled or the draw fails, the
 * input id is returned unchanged. init must come before render. release sets both helpers to null,
 * so the object cannot be used after it. A pending thumbnail filename makes the next successful
 * render save the framebuffer contents once.
 */
package com.alberen.shader;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.FBOCtrl;
import com.alberen.utils.ShaderUtils;

public class BaseRectShaderFBO extends BaseObj {
	private static final String TAG = "BaseRectShaderFBO";

	public FBOCtrl getFBO(){
		return m_fbo;
	}
	
	public void setDrawCall(DrawCall call){
		m_listen = call;
	}
	
	/**
	 * These setters forward to the wrapped shader and do nothing once release has cleared it.
	 */
	public void setTextureStyle(int style){
		if(m_baseShader != null){
			m_baseShader.setTextureStyle(style);
		}
	}
	
	public void setVertexMat(float[] val){
		if(m_baseShader != null){
			m_baseShader.setVertexMat(val);
		}
	}
	
	public void setTextureMat(float[] val){
		if(m_baseShader != null){
			m_baseShader.setTextureMat(val);
		}
	}
	
	private BaseRectShader m_baseShader = new BaseRectShader(1);
	private FBOCtrl m_fbo = new FBOCtrl(9);
	private DrawCall m_listen;
	private String m_thumbUrl = "";
	
	@Override
	public int release(){
		if(m_baseShader != null){
			m_baseShader.release();
			m_baseShader = null;
		}
		if(m_fbo != null){
			m_fbo.release();
			m_fbo = null;
		}
		return 0;
	}
	
	public BaseRectShader getBaseRectShader() {
		return m_baseShader;
	}
	
	/**
	 * Call before init, since init initializes whichever shader is set at that time.
	 */
	public void setBaseShader(BaseRectShader shader) {
		m_baseShader = shader;
	}
	
	@Override
	public int init(int mode, int width, int height) {
		int ret = m_baseShader.init(mode);
		
		if (ret < 0) {
			return ret;
		}
		
		ret = m_fbo.init(1, width, height);
		return ret;
	}

	@Override
	public int render(int tex_id) {
		int result = tex_id;
		
		if (super.IsEnable()) {
			m_fbo.attach(0);
			
			if(m_listen != null){
				m_listen.drawBefore();
			}
			
			int ret = m_baseShader.draw(tex_id);
			
			// On failure the framebuffer is still detached, so later drawing does not stay
			// redirected into it.
			if (ret < 0) {
				LogDebug.e(TAG, "baseShader draw err name " + super.getName());
				m_fbo.detach();
			}else{
				if(m_listen != null){
					m_listen.drawEnd();
				}
				
				// Written before detach, while this pass's framebuffer is still bound.
				priWriteThumb();
				m_fbo.detach();
				result = m_fbo.get_tex_id(0);
			}
		}
		
		return result;
	}
	
	/**
	 * drawBefore runs after the framebuffer is attached; drawEnd runs only when the draw
	 * succeeded.
	 */
	interface DrawCall{
		void drawBefore();
		void drawEnd();
	}

	public void setThumb(String filename) {
		m_thumbUrl = filename;
	}

	private void priWriteThumb() {
		if (!m_thumbUrl.isEmpty()) {
			ShaderUtils.s_savebitmapNoFlip(m_thumbUrl, m_fbo.width(),
					m_fbo.height());
			// Cleared so that each setThumb call writes at most one file.
			m_thumbUrl = "";
		}
	}
}
