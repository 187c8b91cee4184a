/*
 * Runs each incoming frame through a beauty and face-reshape pipeline and leaves the result in an
 * offscreen texture or the destination viewport. drawDst_child waits for a ready frame and builds
 * the beauty filter, blur renderer and a private texture-plus-framebuffer on the first draw. It
 * then reads the frame's transform matrix and calls effect_draw. effect_draw fetches face
 * landmarks when an effect needs them, then draws through the beauty filter (optionally blurred)
 * or a plain copy shader between bind and unbind, and can finish with a liquify pass. set_param
 * creates the FBOs and shaders that drawing and getTextureId rely on, and release_child frees
 * every GL object.
 */
package com.alberen.derive;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.bralefen.live.hd.GPUImageFilterQhSoften;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.GaussianBlurRender;
import com.alberen.base.RenderManager;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.EffectParams;
import com.alberen.utils.FBOCtrl;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.FaceShapeFatShader;
import com.renroza.GlUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class SurfaceTextureRenderEffect extends SurfaceTextureRender
{
    private static final String TAG = "SurfaceTextureRenderEffect";
    private static final float MAX_BULR_SIZE = 10;

    /**
     * Full-screen quad in triangle-strip order, with texture coordinates mapping each corner to
     * the matching texture corner.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

    /**
     * Static, so it applies to every instance; it decides whether drawDst_child creates the beauty
     * filter and how bind routes output into m_tex_list.
     */
    public static boolean m_bUseAcademia = true;
    private boolean m_bIsUseFBO = false;
    
    private int m_nRealWidth = 0;
    private int m_nRealHeight = 0;
    private int m_nCameraRotate = 0;
    /**
     * Divisor between the real frame size and the frame that landmark coordinates refer to, e.g.
     * 720x1280 at 4 gives 180x320.
     */
    private int m_scale_dectect = 4;
  
    private CopyShaderEx m_copy_shader = null;
    
    private FaceShapeFatShader m_shape_shader = null;
    private FBOCtrl m_shape_fbo = null;
    
    private FaceDetectCb m_face_cb = null;
    private FBOCtrl m_tex_list  = null;
    
    private String m_beautyModelPath = "";
    
    /**
     * Filled in place by the face callback; the 95 points are copied as interleaved x,y pairs into
     * the 190 floats of mBeautyPt for the filter.
     */
    private PointF [] mPointFace  = null;
    private float [] mBeautyPt = null;
    
    /**
     * 4x4 texture transform, refreshed each frame from the SurfaceTexture or mTextureInterface.
     */
    private float[] mSTMatrix = new float[16];
    private FloatBuffer mVertexArray = FULL_RECTANGLE_BUF;
    private FloatBuffer mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
    
	private int  makeupMode = 1;
	private int flipX = 0;
	private int flipY = 0;
	private float ratioLevel = 0.6f;
	private float softLevel = 0.0f;
	private float whiteLevel = 0.0f;
	private float saturateLevel = 0.0f;
	private float contrastLevel = 0.0f;
    private float slLevel = 0.0f;
    private float xlLevel = 0.0f;
    private float sbLevel = 0.0f;
    private float eyeLevel = 0.0f;
    private float cubeLevel = 0.0f;
	
	private int imgRotate  = 270;
	
	private boolean m_bUseFaceShape = false;
	
	private GPUImageFilterQhSoften m_gpubeauty = null;

    private boolean mUseGaussianBlur = false;
    /**
     * Remembers whether blur is running so onBlurStarted and onBlurStoped fire only on a change,
     * not every frame.
     */
    private boolean mBlurStarted = false;
    private float mBlurSize = MAX_BULR_SIZE;
    private GaussianBlurRender mBlurRender;
    /**
     * Framebuffer binding saved by bind and restored by unbind around the beauty or copy draw.
     */
    private int[] m_pre = new int[1];

    private RenderManager.GaussianBlurCallback mGaussianBlurCallback;

    /**
     * One RGBA texture at the real frame size attached to one framebuffer; the beauty filter draws
     * into it when blurring and the blur renderer reads it back. Created in drawDst_child, resized
     * in set_param, deleted in release_child.
     */
    private int[] mTextureIds;
    private int[] mFramebuffers;

    /**
     * Pre-allocates the 95 landmark points so the callback can write coordinates without new
     * objects per frame.
     */
    public SurfaceTextureRenderEffect(int nType)
    {
        super(nType);
        mPointFace = new PointF[95];
        
        for(int n = 0; n < 95; n++)
        {
        	mPointFace[n] = new PointF();
        }
        
        mBeautyPt = new float[95*2];
        
    }

    /**
     * Takes effect only if called before the first draw, because drawDst_child checks the flag
     * before creating the filter.
     */
    public static void setUseAcademiaBeforeInit(boolean bUseAcademia) {
        m_bUseAcademia = bUseAcademia;
    }

    public void setBeautyModelPath(String strPath)
    {
    	m_beautyModelPath = strPath;
    }
    
    public void setFaceDetectCb(FaceDetectCb cb)
    {
    	m_face_cb = cb;
    }
    
    /**
     * When the liquify pass is on, the final image is in m_shape_fbo; otherwise it is in
     * m_tex_list. Both FBOs are created by set_param.
     */
    @Override
    public int getTextureId()
    {    	
    	if (IsUseFaceShape()) {
    		return m_shape_fbo.get_tex_id(0);
    	}
    	
    	return m_tex_list.get_tex_id(0);
    }
    
    /**
     * A null argument leaves every level unchanged. Indices 0 to 9 are the levels passed to the
     * filter, and 11 and 12 are flip flags truncated to int.
     */
    public void setEffectParams(EffectParams params)
    {
    	if (params != null) {
    		imgRotate = params.getImgRotate();
    		makeupMode = params.get_makeup_mode();
	    	flipX = (int)params.get_effect_param(11);
	    	flipY = (int)params.get_effect_param(12);
	    	ratioLevel = params.get_effect_param(0);
	    	softLevel = params.get_effect_param(1);
	    	whiteLevel = params.get_effect_param(2);
	    	saturateLevel = params.get_effect_param(3);
	    	contrastLevel = params.get_effect_param(4);
            slLevel = params.get_effect_param(5);
            xlLevel = params.get_effect_param(6);
            sbLevel = params.get_effect_param(7);
            eyeLevel = params.get_effect_param(8);
            cubeLevel = params.get_effect_param(9);

            LogDebug.i(TAG, "setEffectParams mode " + makeupMode + " ratioLevel " + ratioLevel + " softLevel " + softLevel
                            + " whiteLevel " + whiteLevel + " saturateLevel " + saturateLevel + " contrastLevel "+ contrastLevel
                            + " slLevel " + slLevel + " xlLevel " + xlLevel + " sbLevel " + sbLevel + " eyeLevel " + eyeLevel
                            + " cubeLevel " + cubeLevel);
    	}
    }

	/**
	 * Records the frame geometry, resizes the blur texture if it exists, and rebuilds both FBOs at
	 * the new size on every call. The copy and shape shaders are created once and reused. A
	 * negative init code is returned at the first failure; on success the result of the last init
	 * run is returned.
	 */
	public int set_param(int nWidth, int nHeight, int nRotate, int nScale)
    {
        m_nRealWidth = nWidth;
        m_nRealHeight = nHeight;
        m_nCameraRotate = nRotate;
		m_scale_dectect = nScale;

		// Respecifying storage keeps the same texture id, so its framebuffer attachment still
		// holds. A texture first created at 0x0, before any set_param call, gets its real size
		// here.
		if (mTextureIds != null) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_nRealWidth, m_nRealHeight, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			BaseGLUtils.checkGLError("glTexImage2D()");
		}
		
		if (m_tex_list != null){
			m_tex_list.release();
			m_tex_list = null;
		}
		
		m_tex_list  = new FBOCtrl(5);
		if (m_tex_list == null){
			return -1;
		}
		
		int nRet = m_tex_list.init(1, m_nRealWidth,  m_nRealHeight);
		if (nRet < 0) {
			return nRet;
		}

		// Created only on the first call; later size changes reuse it because it does not depend
		// on frame size.
		if (m_copy_shader == null) {
			m_copy_shader = new CopyShaderEx(1);
			m_copy_shader.setShaderListener(null);
		    nRet = m_copy_shader.init(getShaderStyle(), 10);
			if (nRet < 0) {
				return nRet;
			}
		}
		
		if (m_shape_fbo != null) {
			m_shape_fbo.release();
			m_shape_fbo = null;
		}
		
		m_shape_fbo = new FBOCtrl(5);
		if (m_shape_fbo == null) {
			return -1;
		}
		
		nRet = m_shape_fbo.init(1, m_nRealWidth,  m_nRealHeight);
		if (nRet < 0) {
			return nRet;
		}
		
		// On later calls the shape shader already exists, so the result of the shape FBO init is
		// returned.
		if (m_shape_shader != null) {
			return nRet;
		}

		m_shape_shader = new FaceShapeFatShader(1);
		m_shape_shader.setShaderListener(null);
		
		nRet = m_shape_shader.init(1, 10);
		return nRet;
	}

	public void setIsUseFBO(boolean bIsUseFBO)
	{
		m_bIsUseFBO = bIsUseFBO;
	}

    public void setUseGaussianBlur(boolean use, RenderManager.GaussianBlurCallback callback) {
        mUseGaussianBlur = use;
        mGaussianBlurCallback = callback;
    }

    /**
     * Only blur and the five reshape levels cause landmarks to be fetched; the ratio, soft, white,
     * saturate and contrast levels do not.
     */
    private boolean IsEffectUseFace()
    {
        return (mUseGaussianBlur ||
                slLevel > 0 ||
                xlLevel > 0 ||
                sbLevel > 0 ||
                eyeLevel > 0 ||
                cubeLevel > 0);
    }
    
    private boolean IsUseFaceShape()
    {
    	return m_bUseFaceShape;
    }
    
    /**
     * Asks the callback to fill mPointFace in place; returns false when no callback is set.
     */
    private boolean IsFaceDetectAvail()
	{
		if (m_face_cb == null){
			return false;
		}	
		
		return m_face_cb.onGetFace(mPointFace);
	}
    
    /**
     * A null or empty name turns the liquify pass off, and any other name turns it on. The flag
     * changes even before set_param creates the shader, in which case 0 is returned.
     */
    public int reloadLiquifyShader(String strFileName)
	{
		int nResult = 0;
		
		if( strFileName == null || strFileName.equals("") ){
			m_bUseFaceShape = false;
		}else{
			m_bUseFaceShape = true;
		}
		
		if( m_shape_shader != null ){
			nResult = m_shape_shader.reloadLiquifyShader(strFileName);
		}	

		return nResult;
	}
    
    @SuppressLint("WrongCall")
	private int effect_draw(SurfaceTexture surfaceTexture, int nSrcTexId, float [] tex_matrix)
	{
		int  nBoudaries = 0;
		boolean bEffect = IsEffectUseFace();

		float [] pFaceParam = null;
		PointF[] mPointShape = null;


		// pFaceParam stays null unless landmarks were both needed and delivered, and null tells
		// the filter there is no face.
		if (bEffect && IsFaceDetectAvail())
		{
			// Point n goes to slots 2n and 2n+1, e.g. point 3 fills indices 6 and 7.
			for(int n = 0; n < mPointFace.length; n++)
			{
				mBeautyPt[n*2] = mPointFace[n].x;
				mBeautyPt[n*2 + 1] = mPointFace[n].y;

				// A landmark counts as inside only when it lies within the detection frame (the real
				// frame divided by m_scale_dectect) on both axes, e.g. 720x1280 at scale 4 gives x in
				// [0,180) and y in [0,320); with no face or no face effect the count stays 0.
				if ((mPointFace[n].x >= 0 && mPointFace[n].x < (m_nRealWidth/(float)m_scale_dectect)) &&
						(mPointFace[n].y >= 0 && (mPointFace[n].y < m_nRealHeight/(float)m_scale_dectect))) {
					nBoudaries++;
				}
			}

			pFaceParam = mBeautyPt;
		}

		int nRet = -1;
		// Must run before the draw so the filter or FBO targets the right framebuffer.
		bind();

		if (m_gpubeauty != null) {
            // Fewer than 60 landmarks in frame, including the no-face count of 0, resets the blur
            // to 10. Each frame with 60 or more lowers it by one, so after 10 face frames it
            // reaches 0, blurring stops and onBlurStoped fires.
            if(nBoudaries < 60){
                mBlurSize = MAX_BULR_SIZE;
            } else if (mBlurSize > 0) {
                mBlurSize--;
            }

            // Blur path: the filter is pointed at the private framebuffer, its previous target is
            // saved in fbo, and that target is rebound before the blurred texture is drawn into it
            // at full size.
            if (mUseGaussianBlur && mBlurSize > 0) {
                if (!mBlurStarted) {
                    mBlurStarted = true;
                    if (mGaussianBlurCallback != null) {
                        mGaussianBlurCallback.onBlurStarted();
                    }
                }
                int fbo = m_gpubeauty.get_frame_buffer();
                m_gpubeauty.set_frame_buffer(mFramebuffers[0]);
                nRet = m_gpubeauty.onDraw(m_nRealWidth / m_scale_dectect, m_nRealHeight / m_scale_dectect, imgRotate,
                        flipX, flipY, m_nRealWidth, m_nRealHeight, nSrcTexId, mVertexArray, mTexCoordArray, tex_matrix,
                        pFaceParam, makeupMode, ratioLevel, softLevel, whiteLevel, saturateLevel, contrastLevel, slLevel, xlLevel, sbLevel,
                        eyeLevel, cubeLevel);
                // The blur runs only if the filter succeeded, and its result becomes the return
                // value.
                if (nRet >= 0){
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
                    BaseGLUtils.checkGLError("glBindFramebuffer()");
                    mBlurRender.setBlurSize(mBlurSize);
                    nRet = mBlurRender.onDraw(null, mTextureIds[0], null, m_nRealWidth, m_nRealHeight);
                }
            } else {
                if (mBlurStarted) {
                    mBlurStarted = false;
                    if (mGaussianBlurCallback != null) {
                        mGaussianBlurCallback.onBlurStoped();
                    }
                }

                nRet = m_gpubeauty.onDraw(m_nRealWidth / m_scale_dectect, m_nRealHeight / m_scale_dectect, imgRotate,
                        flipX, flipY, m_nRealWidth, m_nRealHeight, nSrcTexId, mVertexArray, mTexCoordArray, tex_matrix,
                        pFaceParam, makeupMode, ratioLevel, softLevel, whiteLevel, saturateLevel, contrastLevel, slLevel, xlLevel, sbLevel,
                        eyeLevel, cubeLevel);
            }

            LogDebug.i(TAG, "mode " + makeupMode + " ratioLevel " + ratioLevel + " softLevel " + softLevel
                            + " whiteLevel " + whiteLevel + " saturateLevel " + saturateLevel + " contrastLevel "+ contrastLevel
                            + " slLevel " + slLevel + " xlLevel " + xlLevel + " sbLevel " + sbLevel + " eyeLevel " + eyeLevel
                            + " cubeLevel " + cubeLevel);
		} else {
			// Without the beauty filter the source texture is copied unchanged, using the frame's
			// transform.
			m_copy_shader.setTextureMat(tex_matrix);
			nRet = m_copy_shader.draw(nSrcTexId);
			if (nRet < 0){
				return nRet;
			}
		}

		// 绘制最终输出
		unbind();

		// The liquify pass reads m_tex_list, where bind sent this frame's output while the pass is
		// on. It draws into the destination viewport, or into m_shape_fbo when m_bIsUseFBO is set,
		// which getTextureId then exposes.
		if (IsUseFaceShape())
		{
			if(m_bIsUseFBO) {
				m_shape_fbo.attach(0);
			}

			GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
			int nTexId = m_tex_list.get_tex_id(0);

			// Reuses this frame's landmarks if they were fetched; otherwise asks the callback now,
			// because reshaping needs landmarks even when no face effect was requested. With no
			// face the shader receives null.
			if(pFaceParam != null){
				mPointShape = mPointFace;
			}else if(IsFaceDetectAvail()){
				mPointShape = mPointFace;
			}

			m_shape_shader.draw(nTexId, mPointShape, m_nRealWidth / m_scale_dectect, m_nRealHeight / m_scale_dectect);
			if(m_bIsUseFBO) {
				m_shape_fbo.detach();
			}
		}
		
		// The shape draw's outcome does not change the returned value.
		return nRet;
	}
    
	@Override
	public int drawDst_child()
	{
		// Returns 0 without drawing while no new frame is ready.
		long lStart = System.currentTimeMillis();
		boolean bRet = super.IsFrameReady();
		if (bRet != true){
			return 0;
		}
		
		GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
		LogDebug.i(TAG, "20170509 VIEWPORT width " + m_dst_width + " height " + m_dst_height);

        int nResult = -1;
        // Lazy creation on the draw thread, where the GL context is current. With no model path it
        // returns -1 and tries again on the next frame.
        if(m_gpubeauty == null && m_bUseAcademia) {
            if (m_beautyModelPath.equals("")) {
                LogDebug.e(TAG, "m_beautyModelPath empty");
                return nResult;
            }

            m_gpubeauty = new GPUImageFilterQhSoften(m_beautyModelPath);
            mBlurRender = new GaussianBlurRender();
            // Style 0 passes 1/true to both renderers and other styles pass 0/false, so both treat
            // the source texture the same way.
            if (getShaderStyle() == 0) {
                m_gpubeauty.set_use_oes(1);
                mBlurRender.init(true);
            } else {
                m_gpubeauty.set_use_oes(0);
                mBlurRender.init(false);
            }

            // generate texture
            mTextureIds = new int[1];
            GLES20.glGenTextures(1, mTextureIds, 0);
            BaseGLUtils.checkGLError("glGenTextures()");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
            BaseGLUtils.checkGLError("glBindTexture()");

            // specify a two-dimensional texture image
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_nRealWidth, m_nRealHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            BaseGLUtils.checkGLError("glTexImage2D()");

            // set parameters
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            BaseGLUtils.checkGLError("glTexParameterf()");
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            BaseGLUtils.checkGLError("glTexParameterf()");
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            BaseGLUtils.checkGLError("glTexParameterf()");
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            BaseGLUtils.checkGLError("glTexParameterf()");

            // Saves the current binding, attaches the blur texture and checks completeness,
            // throwing if incomplete. It then restores the binding so the caller's target is
            // unchanged.
            mFramebuffers = new int[1];
            GLES20.glGenFramebuffers(1, mFramebuffers, 0);
            BaseGLUtils.checkGLError("glGenFramebuffers()");
            int[] binderFrameBuffer = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binderFrameBuffer, 0); // 保存绑定
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
            BaseGLUtils.checkGLError("glBindFramebuffer()");
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureIds[0], 0);
            BaseGLUtils.checkGLError("glFramebufferTexture2D()");
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            BaseGLUtils.checkGLError("glCheckFramebufferStatus()");
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException("glCheckFramebufferStatus, status: " + status);
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, binderFrameBuffer[0]);
            BaseGLUtils.checkGLError("glBindFramebuffer(0)");
        }

        // Falls back to mTextureInterface when there is no SurfaceTexture, and returns -1 when
        // neither can supply a matrix.
        SurfaceTexture surfaceTexture = super.getSurfaceTexture();
		if (surfaceTexture != null) {
			surfaceTexture.getTransformMatrix(mSTMatrix);
		} else if (mTextureInterface != null) {
			mTextureInterface.getTransformMatrix(mSTMatrix);
		} else {
			return nResult;
		}

		nResult = effect_draw(surfaceTexture, super.getTextureId(), mSTMatrix);
		if(nResult < 0){
			return nResult;
		}
		LogDebug.i(TAG, "20170508 effect draw time " + (System.currentTimeMillis() - lStart));
		return nResult;
	}
	
	/**
	 * Reads an nWidth x nHeight block from the bound framebuffer starting at its origin, flips it
	 * vertically, and writes it as a JPEG at quality 75. The timing of each stage is logged.
	 */
	private void saveFrameEx(File file, int nWidth, int nHeight) {
				// 用来保存转换之后的bitmap对象
		int nBuffSize = nWidth * nHeight;
		int[] ary = new int[nBuffSize];
		IntBuffer piexelBuffer = IntBuffer.allocate(nBuffSize);
		long lStart = System.currentTimeMillis();
		GLES20.glReadPixels(0, 0, nWidth, nHeight, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, piexelBuffer);

		long star1 = System.currentTimeMillis() ;
		// 读取到的像素数据,将其转换为标准的图像格式
		int[] data = piexelBuffer.array();
		for (int i = 0; i < nHeight; i++){
			for (int j = 0; j < nWidth; j++){
				// GL rows start at the bottom and bitmap rows at the top, so with nHeight 3 row 0
				// lands in row 2 and row 2 in row 0.
				ary[(nHeight - i - 1) * nWidth + j] = data[i * nWidth + j];
			}
		}

		long star2 = System.currentTimeMillis();

		Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(IntBuffer.wrap(ary));

		long star3 = System.currentTimeMillis();
		//输出路径与名称
		String strFileName = file.toString();
		BufferedOutputStream bos = null;
		long star4;
		long star5;
		try {
			try {
				bos = new BufferedOutputStream(new FileOutputStream(strFileName));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);

			star4 = System.currentTimeMillis();

			bitmap.recycle();
			star5 = System.currentTimeMillis();
		} finally {
			// 关闭已经打开的输出流
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		LogDebug.e(TAG, "glReadPixels " + (star1 - lStart) + " convert " + (star2 - star1) + " copyPixelsFromBuffer "
				+ (star3 - star2) + " compress " + (star4 - star3) + " recycle " + (star5 - star4));
	}

    /**
     * With neither FBO mode nor liquify on, the filter draws to whatever is bound now, and that
     * binding is saved. Otherwise output must land in m_tex_list for the shape pass or
     * getTextureId: in academia mode the filter is given that framebuffer, otherwise it is
     * attached directly.
     */
    private void bind() {
        if (!m_bIsUseFBO && !IsUseFaceShape()) { // 美颜提供一个FBO即可
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre, 0); // 保存绑定
            if (m_gpubeauty != null) {
                m_gpubeauty.set_frame_buffer(m_pre[0]);
            }
        } else {
            if (m_bUseAcademia) {
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre, 0); // 保存绑定
                if (m_gpubeauty != null) {
                    m_gpubeauty.set_frame_buffer(m_tex_list.get_frame_buffer(0));
                }
            } else {
                m_tex_list.attach(0);
            }
        }
    }

    /**
     * Mirrors bind's cases: it restores the binding saved in m_pre, or detaches m_tex_list when
     * bind attached it.
     */
    private void unbind() {
        if (!m_bIsUseFBO && !IsUseFaceShape()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre[0]);
        } else {
            if (m_bUseAcademia) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre[0]);
            } else {
                m_tex_list.detach();
            }
        }
    }

	/**
	 * Frees the filter, blur renderer, private texture and framebuffer, both FBOs and both
	 * shaders, drops the landmarks and callback, then releases the parent. The GL deletions need
	 * the creating context to be current, and set_param must run again before any further drawing.
	 */
	@Override
	public void release_child()
	{
		if (m_gpubeauty != null){
			m_gpubeauty.onDestroy();
			m_gpubeauty = null;
		}
        if (mBlurRender != null) {
            mBlurRender.release();
            mBlurRender = null;
        }

        if (mTextureIds != null) {
            GLES20.glDeleteTextures(1, mTextureIds, 0);
            BaseGLUtils.checkGLError("glDeleteTextures()");
            mTextureIds = null;
        }

        if (mFramebuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFramebuffers, 0);
            BaseGLUtils.checkGLError("glDeleteFramebuffers()");
            mFramebuffers = null;
        }

		if (m_tex_list != null){
			m_tex_list.release();
			m_tex_list = null;
		}
		
    	if (m_copy_shader != null) {
    		m_copy_shader.release();
    		m_copy_shader = null;
    	}
    	
    	if (m_shape_fbo != null){
    		m_shape_fbo.release();
    		m_shape_fbo = null;
    	}

    	if (m_shape_shader != null) {
    		m_shape_shader.release();
    		m_shape_shader = null;
    	}
    	
        if (mPointFace != null) {
        	for(int n = 0; n < mPointFace.length; n++) {
        		mPointFace[n] = null;
        	}
        	
        	mPointFace = null;
        }
        
        mBeautyPt = null;
        m_face_cb = null;
        
        super.release_child();    
	}

}
