/*
 * Draws frames from an Android SurfaceTexture with a copy shader outside the RenderObj base, so
 * the caller drives every step. create sets up the shader and texture and builds the
 * SurfaceTexture on a worker thread. onFrameAvailable raises flags under m_sync_obj,
 * updateTexImage latches a frame when one is pending, and draw optionally latches and then draws.
 * The caller sets the viewport through setViewPort and ends with release.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.SurfaceTextureCb;
import com.utils.thread.BaseThreadEx;

public class SurfaceTextureDirectRender implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "SurfaceTextureRender";
	private CopyShaderEx m_copy_shader = null;
	private int[] m_texture_id = new int[1];
	private int mTextureID = -12345;
	private SurfaceTexture m_surfaceTexture;
	private static final int SHADER_STYLE = 0;
	
	private boolean m_bReady = false;
	private boolean m_bIsUpdate = false;
	
	private int m_copy_style = 1;
	private static final int MSG_SURFACETEXTURE_CREATE = 1;
	private static final int MSG_SURFACETEXTURE_RELEASE = 2;
	private float[] mTextureMat = new float[16];
	
	private SurfaceTextureCb m_surfacetex_cb = null;
	public void setSurfaceTextureCb(SurfaceTextureCb cb){
		m_surfacetex_cb = cb;
	}
	public SurfaceTexture getSurfaceTexture(){
		return m_surfaceTexture;
	}

	private int m_coord_style = 1;
	private BaseThreadEx mThread = null;
	private ShaderCb m_shader_cb = null;
	private Object m_sync_obj = new Object();
	public SurfaceTextureDirectRender(int style) {
		m_copy_style = style;
	}

	public void setShaderListener(ShaderCb cb){
		m_shader_cb = cb;
	}

	public int create(){
		int ret = 0;
		m_copy_shader = new CopyShaderEx(m_coord_style);
		m_copy_shader.setShaderListener(m_shader_cb);
		ret  = m_copy_shader.init(0, m_copy_style);
			
		if( ret >= 0 ){
			mTextureID = ShaderUtils.s_genTexId(0,m_texture_id);
			if( mTextureID < 0 )
				return -1;
		}else
			return ret;
				
		ret = ShaderUtils.s_setTexParam(0);
		if( ret < 0 )
			return ret;

		// the SurfaceTexture is created on its own worker thread
		mThread = new BaseThreadEx();
		mThread.start();
		mThread.SyncQueueEvent(MSG_SURFACETEXTURE_CREATE,new Runnable() {
			@Override
			public void run() {
				m_surfaceTexture = new SurfaceTexture(mTextureID);
			}
		});
			
		// Relies on the queued runnable having assigned m_surfaceTexture before SyncQueueEvent
		// returns.
		m_surfaceTexture.setOnFrameAvailableListener(this);

		return ret;
	}
	
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized(m_sync_obj){
			m_bReady = true;
			m_bIsUpdate = true;
			if( m_surfacetex_cb != null )
				m_surfacetex_cb.onFrameAvaiable();
		}
	}

	/**
	 * Becomes true on the first frame and is never cleared, so draw keeps showing the last latched
	 * image.
	 */
	private boolean IsReady(){
		synchronized(m_sync_obj){
			return m_bReady;
		}
	}
	
	/**
	 * Reading and clearing happen in one locked step, so several frames arriving between calls
	 * give a single latch.
	 */
	private boolean IsUpdate() {
		synchronized(m_sync_obj){
			boolean bIsUpdate = m_bIsUpdate;
			if( m_bIsUpdate )
				m_bIsUpdate = false;
			
			return bIsUpdate;
		}
	}


	/**
	 * Returns 0 whether or not a frame was latched; a callback returning false from
	 * isUpdateTexImage skips latching.
	 */
	public int updateTexImage(){
		if( m_surfacetex_cb != null )
			if( !m_surfacetex_cb.isUpdateTexImage() )
				return 0;
		if ( IsUpdate()) {

			m_surfaceTexture.updateTexImage();
			if( m_surfacetex_cb != null ) {
				m_surfaceTexture.getTransformMatrix(mTextureMat);
				m_surfacetex_cb.onUpdateTexImage(mTextureMat);
			}
		}
		return 0;
	}

	public void setViewPort(int offx,int offy,int width,int height){
		GLES20.glViewport(offx, offy, width, height);
	}

	private int frameIdx = 0;
	/**
	 * With bUpdateImg false the texture is drawn as last latched, so updateTexImage has to be
	 * called elsewhere for new frames to appear.
	 */
	public int draw(boolean bUpdateImg) {
		if (!IsReady())
			return 0;
		
			if( bUpdateImg ){
				updateTexImage();
			}
			
			int ret = -1;
			m_surfaceTexture.getTransformMatrix(mTextureMat);
			m_copy_shader.setTextureMat(mTextureMat);
			ret = m_copy_shader.draw(mTextureID);
			// frameIdx counts successful draws only for the log.
			if( ret >= 0 )
				LogDebug.i(TAG,"draw the frame "+(frameIdx++));

		return ret;
	}

	public int getTextureId() {
		return mTextureID;
	}

	public void release(){
		// The SurfaceTexture is released on its worker thread before that thread stops, and only
		// then are the texture and shader freed.
		if(mThread != null) {
			mThread.SyncQueueEvent(MSG_SURFACETEXTURE_RELEASE, new Runnable() {
				@Override
				public void run() {
					if (m_surfaceTexture != null) {
						m_surfaceTexture.release();
						m_surfaceTexture = null;
					}
				}
			});
			
			mThread.release();
			mThread = null;
		}

		if( mTextureID > 0 )
			GLES20.glDeleteTextures(1,m_texture_id, 0);
		
		if( m_copy_shader != null ){
			m_copy_shader.release();
			m_copy_shader = null;
		}
	}
}
