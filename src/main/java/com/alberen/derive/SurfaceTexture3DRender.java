/*
 * Renders frames from an Android SurfaceTexture bound to a GL texture, placed in 3D space. create
 * builds the shader and texture, then constructs the SurfaceTexture on a worker thread and listens
 * for frames. onFrameAvailable sets flags under m_obj; drawSelf_child consumes them to latch the
 * newest image, and drawDst_child draws it through a scale, camera and perspective matrix.
 * setViewMatrix supplies an eye matrix whose inverse is folded into the camera. release_child
 * deletes the texture, releases the SurfaceTexture on the worker thread and stops that thread.
 */
package com.alberen.derive;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.mivono.matrix.DefaultCamera;
import com.mivono.matrix.TransMatrix;
import com.mivono.matrix.Zoom;
import com.nativecore.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.Shader3D;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.SurfaceTextureCb;
import com.utils.thread.BaseThreadEx;

public class SurfaceTexture3DRender	extends RenderObj implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "SurfaceTexture3DRender";
	private static final boolean m_bOriginCamera = true; //original  camera 
	private static final boolean m_bTrackCamera = true;  //tracking camera
	private static final boolean m_bZoom = false;  //zoom proc
	
	private Shader3D m_copy_shader = null;
	private int[] m_texture_id = new int[1];
	private int mTextureID = -12345;
	private SurfaceTexture m_surfaceTexture;
	private static final int SHADER_STYLE = 0;
	
	private int m_nReadCnt = 0;
	private boolean m_bIsReady = false;
	private boolean m_bIsUpdate = false;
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
	public SurfaceTexture3DRender(int style) {
		m_copy_style = style;
	}
	
	private ShaderCb m_shader_cb = null;
	public void setShaderListener(ShaderCb cb){
		m_shader_cb = cb;
	}

	/**
	 * Setup runs only when the base create succeeds; any later failure returns early with a
	 * negative code, before the SurfaceTexture exists.
	 */
	public int create(int bnFlags){
		int ret = super.create(bnFlags);
		if( ret >= 0 ){
			Matrix.setIdentityM(mMVPMat, 0);
			m_zoom_proc = new Zoom();
			
			m_copy_shader = new Shader3D(m_coord_style);
			m_copy_shader.setShaderListener(m_shader_cb);
			ret  = m_copy_shader.init(0, m_copy_style);
			
			if( ret >= 0 ){
				// A negative id makes create return -1, and mTextureID then stays negative, so
				// release_child skips deleting it.
				mTextureID = ShaderUtils.s_genTexId(0,m_texture_id);
				if( mTextureID < 0 )
					return -1;
			}else{
				return ret;
			}
				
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

			// The listener is attached right after the queued call, so this dereference relies on
			// the runnable having assigned m_surfaceTexture by the time SyncQueueEvent returns.
			m_surfaceTexture.setOnFrameAvailableListener(this);
		}
		return ret;
	}


	/**
	 * Callbacks can arrive on a thread other than the drawing one, so every flag and counter here
	 * is changed only while holding m_obj.
	 */
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized(m_obj){
			m_bIsUpdate = true;
			m_bIsReady = true;
			m_nReadCnt++;
			if( m_surfacetex_cb != null )
				m_surfacetex_cb.onFrameAvaiable();

			nFrameCnt++;
			long curTime = System.currentTimeMillis();
			LogDebug.i(TAG,"20170707 onframe this "+this.hashCode() + " frameCnt " + nFrameCnt 
							+ " curTime " + curTime + " diff " + (curTime-m_preFrameTime) );
			m_preFrameTime = curTime;
		}
	}

	/**
	 * True once at least two frames have arrived since the last reset; after a reset, the first
	 * frame still gives false and the second gives true.
	 */
	public boolean IsReady(){
		synchronized(m_obj){
			return ( m_nReadCnt >= 2 );
		}
	}
	
	/**
	 * Clears only the count used by IsReady; m_bIsReady stays set, so drawing continues with the
	 * last latched image.
	 */
	public void reset() {
		synchronized(m_obj) {
			m_nReadCnt = 0;
			LogDebug.i(TAG,"20170509 resetReadyCnt cnt=" + m_nReadCnt + "  hashcode " + this.hashCode());
		}
	}

	protected boolean IsFrameReady() {
		synchronized(m_obj){
			return m_bIsReady;
		}
	}
	
	/**
	 * Reads and clears the flag in one locked step, so several frames arriving between draws lead
	 * to a single updateTexImage call.
	 */
	private boolean IsUpdate() {
		synchronized(m_obj){
			boolean bIsUpdate = m_bIsUpdate;
			if( m_bIsUpdate )
				m_bIsUpdate = false;
			
			return bIsUpdate;
		}
	}

	private int nFrameCnt = 0;
	private long m_preFrameTime = 0;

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

			// Latches the newest frame into the texture; this has to run on the thread whose GL
			// context owns mTextureID.
			m_surfaceTexture.updateTexImage();

			//一帧内只update一次
			nUpdateCnt++;
			long curTime = System.currentTimeMillis();
			LogDebug.i(TAG,"20170707 update this "+this.hashCode() + " nUpdateCnt " + nUpdateCnt + " curTime " + curTime 
					+ " diff " + (curTime-m_preUpdateTime) );
			m_preUpdateTime = curTime;
			if( m_surfacetex_cb != null ) {
				// The transform matrix is fetched only after a latch and handed to the callback
				// together with that update.
				m_surfaceTexture.getTransformMatrix(mTextureMat);
				m_surfacetex_cb.onUpdateTexImage(mTextureMat);
			}
		}
		
		return 0;
	}


	private int nUpdateCnt = 0;
	private long m_preUpdateTime = 0;
	private Zoom m_zoom_proc = null;
	private DefaultCamera m_default_camera = new DefaultCamera(); //未配置过相机参数 则使用该默认参数
	private float mEyeMatrix[] = new float[16];
	private float mInvEyeMatrix[] = new float[16];
	{
		Matrix.setIdentityM(mInvEyeMatrix, 0);
	}
	private float mCameraMat[] = new float[16];
	/**
	 * Copies the first 16 entries of view_mat and stores their inverse; a null argument leaves the
	 * previous view in place.
	 */
	public void setViewMatrix(float[] view_mat){
		if( view_mat != null ) {
			for(int i=0;i<16;i++){
				mEyeMatrix[i] = view_mat[i];
			}
			Matrix.invertM(mInvEyeMatrix, 0, mEyeMatrix, 0);
		}
	}
	//scale * camera * perspective proj
	private float[] mMVPMat = new float[16];
	private boolean m_bConstructMatrix = false;
	/**
	 * Initialises the default camera once, with the destination size of the first draw, and later
	 * size changes keep that camera; a failed init leaves the flag false so the next draw retries.
	 */
	private int pri_default_matrix(int width,int height){
		int ret = 0;
		if( !m_bConstructMatrix ){
			ret = m_default_camera.init(width,height);
			if( ret < 0 )
				return ret;
			
			m_bConstructMatrix = true;
		}
		return ret;

	}

	/**
	 * Combines the origin camera with the inverse eye matrix into mCameraMat, a buffer reused on
	 * every call.
	 */
	private float[] getCamera(){
		float[] trans_mat = null;
		if( m_bOriginCamera )
			trans_mat = m_default_camera.getOriginCamera();//view
		
		TransMatrix.multiple(mCameraMat, trans_mat, mInvEyeMatrix);
			
		return mCameraMat;
	}
	
	private PointF m_pt = new PointF();
	
	@Override
	public int drawDst_child(){
		// Nothing is drawn until the first frame has ever arrived.
		if( !IsFrameReady() )
			return 0;
			
		GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
		int ret = 0;

		ret = pri_default_matrix(m_dst_width,m_dst_height);
		if( ret < 0 )
			return ret;
		
		// Scales x and y by half the destination size; a 1280x720 target gives factors 640, 360
		// and 1 before the camera and projection are applied.
		float[] trans_mat = TransMatrix.scale(m_dst_width/2.0f, m_dst_height/2.0f, 1.0f);
		TransMatrix.copy(mMVPMat, trans_mat);
		
		TransMatrix.multiple(mMVPMat, getCamera(), mMVPMat);
		TransMatrix.multiple(mMVPMat, m_default_camera.getPerspectiveProj(), mMVPMat);
		m_copy_shader.setVertexMat(mMVPMat);
		
		// The texture matrix is fetched on every draw because the SurfaceTexture supplies it per
		// latched frame.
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
		// mTextureID keeps its negative initial value when no texture was generated, so deletion
		// is skipped then.
		if( mTextureID > 0 )
			GLES20.glDeleteTextures(1,m_texture_id, 0);
		
		if(mThread != null) {
			// The SurfaceTexture is released on the same worker thread that created it, before
			// that thread is shut down.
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
