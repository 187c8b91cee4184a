/*
 * Holds two shader instances, one for camera overlays and one for player overlays, both set up
 * with the same shader style. init must run first; display then picks a shader by overlay type,
 * sets the viewport and hands the surface texture and that shader's own texture id to its proc.
 * release drops both shaders.
 */
package com.seldavel;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.renroza.BaseShader;

public class BaseSubOverlay  {
	private static final String TAG = "BaseSubOverlay";
	public static final int OVERLAY_CAMERA = 1;
	public static final int OVERLAY_PLAYER = 2;
	
	// shader
	private BaseShader m_camera_baseShader = null;
	private BaseShader m_player_baseShader = null;
	
	// openglshader style
	private int m_shader_style = 0;

	public BaseSubOverlay() {
		
	}
	
	/**
	 * Creates the camera shader first. If its init returns a negative code, that code is returned
	 * at once and the player shader is never created. Otherwise the player shader's init result is
	 * returned.
	 */
	public int init(int shader_style) {
		
		m_shader_style = shader_style;
		
		int nRetVal = -1;
		m_camera_baseShader = new BaseShader();

		if (m_camera_baseShader != null) {
			nRetVal = m_camera_baseShader.init(m_shader_style);
			if (nRetVal < 0) {
				return nRetVal;
			}
			
			m_player_baseShader = new BaseShader();
			if (m_player_baseShader != null) {
				nRetVal = m_player_baseShader.init(m_shader_style);
			}
		}

		return nRetVal;
	}
	
	/**
	 * Any type other than OVERLAY_CAMERA, not just OVERLAY_PLAYER, selects the player shader.
	 */
	public int get_texture_id(int ovl_type)
	{
		int texture_id = 0;
		if(ovl_type == OVERLAY_CAMERA)
			texture_id = m_camera_baseShader.getTextureId();
		else
			texture_id = m_player_baseShader.getTextureId();
		
		return texture_id;
	}

	public int display(int ovl_type, SurfaceTexture surfaceTexture, int viewpost_x, int viewpost_y,float z_order, float alpha) {
		int texture_id = 0;
		BaseShader baseShader = null;
		if(ovl_type == OVERLAY_CAMERA)
		{
			baseShader = m_camera_baseShader;
			texture_id = m_camera_baseShader.getTextureId();
		}
		else
		{
			baseShader = m_player_baseShader;
			texture_id = m_player_baseShader.getTextureId();
		}
		
		// The viewport always starts at the origin and takes its width and height from the two
		// viewpost arguments.
		GLES20.glViewport(0, 0, viewpost_x, viewpost_y);
		// Passes the style stored by init, so both shaders render with the style chosen at init
		// time.
		return baseShader.proc(surfaceTexture,m_shader_style,texture_id,true,z_order,alpha);
	}

	public void release()
	{
		if(m_camera_baseShader != null)
		{
			m_camera_baseShader.release();
			m_camera_baseShader = null;
		}
		
		if(m_player_baseShader != null)
		{
			m_player_baseShader.release();
			m_player_baseShader = null;
		}
	}
}
