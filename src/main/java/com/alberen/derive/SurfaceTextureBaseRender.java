/*
 * Copies frames from an Android SurfaceTexture onto the render target with a plain copy shader.
 * create sets up the shader and texture and builds the SurfaceTexture on a worker thread.
 * onFrameAvailable counts arriving frames under m_obj, drawSelf_child latches one pending frame
 * per call, and drawDst_child draws the texture with its current transform matrix. release_child
 * deletes the texture, then releases the SurfaceTexture on the worker thread and stops that
 * thread.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.SurfaceTextureCb;
import com.utils.thread.BaseThreadEx;

public class SurfaceTextureBaseRender	extends RenderObj implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "SurfaceTextureRender";
	private CopyShaderEx m_copy_shader = null;
	private int[] m_texture_id = new int[1];
	private int mTextureID = -12345;
	private SurfaceTexture m_surfaceTexture;
	private static final int SHADER_STYLE = 0;
	
	private int m_nReadCnt = 0;
	private boolean m_bIsReady = false;
	private int m_nUpdateCnt = 0;

	private BaseThreadEx mThread = null;
	
	private Object m_obj = new Object();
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
	public SurfaceTextureBaseRender(int style) {
		m_copy_style = style;
	}
	
	private ShaderCb m_shader_cb = null;
	public void setShaderListener(ShaderCb cb){
		m_shader_cb = cb;
	}

	public int create(int bnFlags){
		LogDebug.i(TAG,"20171027 surfacetexture haschode create " + this.hashCode());
		// Setup runs only when the base create succeeds; each later failure returns a negative
		// code before the SurfaceTexture exists.
		int ret = super.create(bnFlags);
		if( ret >= 0 ){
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
			mThread.SyncQueueEvent(MSG_SURFACETEXTURE_CREATE, new Runnable() {
				@Override
				public void run() {
					m_surfaceTexture = new SurfaceTexture(mTextureID);
				}
			});

			// This dereference relies on the queued runnable having assigned m_surfaceTexture
			// before SyncQueueEvent returns.
			m_surfaceTexture.setOnFrameAvailableListener(this);
		}
		return ret;
	}


	/**
	 * Frame callbacks and draw calls can run on different threads, so the counters are touched
	 * only while holding m_obj.
	 */
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized(m_obj){
			m_bIsReady = true;
			m_nReadCnt++;
			if( m_surfacetex_cb != null )
				m_surfacetex_cb.onFrameAvaiable();
		}
	}

	/**
	 * True once two or more frames have arrived since the last reset.
	 */
	public boolean IsReady(){
		synchronized(m_obj){
			return ( m_nReadCnt >= 2 );
		}
	}
	
	/**
	 * Zeroes both counters so pending frames are dropped; m_bIsReady stays set, so drawing
	 * continues with the last latched image.
	 */
	public void reset() {
		synchronized(m_obj) {
			m_nReadCnt = 0;
			m_nUpdateCnt = 0;
			LogDebug.i(TAG,"20170509 resetReadyCnt cnt=" + m_nReadCnt + "  hashcode " + this.hashCode());
		}
	}

	protected boolean IsFrameReady() {
		synchronized(m_obj){
			return m_bIsReady;
		}
	}
	
	/**
	 * Each arrived frame is matched by one true result: if three frames arrive before any draw,
	 * m_nReadCnt is 3, the next three calls return true and the fourth returns false.
	 */
	private boolean IsUpdate() {
		synchronized(m_obj){
			boolean bIsUpdate = (m_nUpdateCnt < m_nReadCnt);
			if( bIsUpdate ) 
				m_nUpdateCnt++;
			
			return bIsUpdate;
		}
	}

	@Override
	public int drawSelf_child(){
		// A registered callback can skip latching for this pass by returning false from
		// isUpdateTexImage.
		if( m_surfacetex_cb != null )
			if( !m_surfacetex_cb.isUpdateTexImage() )
				return 0;

		if (IsFrameReady()) {
			if( !IsUpdate() )
				return 0;

			// Runs at most once per drawSelf_child call, on the thread whose GL context owns
			// mTextureID.
			m_surfaceTexture.updateTexImage();
			if( m_surfacetex_cb != null ) {
				m_surfaceTexture.getTransformMatrix(mTextureMat);
				m_surfacetex_cb.onUpdateTexImage(mTextureMat);
			}
		}
		
		return 0;
	}

	@Override
	public int drawDst_child(){
		// Drawing starts with the first frame that ever arrived and is not stopped by reset.
		if( !IsFrameReady() )
			return 0;
			
		GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
			
			int ret = -1;
			m_surfaceTexture.getTransformMatrix(mTextureMat);
			m_copy_shader.setTextureMat(mTextureMat);
			ret = m_copy_shader.draw(mTextureID);
		
		return ret;
	}

	@Override
	public int getTextureId() {
		return mTextureID;
	}

	@Override
	public void release_child(){
		// Skipped when mTextureID kept its negative initial value because no texture was
		// generated.
		if( mTextureID > 0 )
			GLES20.glDeleteTextures(1,m_texture_id, 0);
		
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
		
		if( m_copy_shader != null ){
			m_copy_shader.release();
			m_copy_shader = null;
		}
	}

}
