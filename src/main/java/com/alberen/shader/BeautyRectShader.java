/*
 * Applies a beauty filter to a texture and then passes the result through a second framebuffer
 * pass that flips it vertically. With beauty on, the external soften filter draws into this
 * object's framebuffer, using face points from the FaceDetectCb when the callback reports them.
 * With beauty off, the inherited pass draws with the stored texture matrix instead.
 * setBeautyConfig must be called before a render with beauty on, since it creates the filter. init
 * must come before render, since it allocates the point buffers and the second pass.
 */
package com.alberen.shader;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.bralefen.live.hd.GPUImageFilterQhSoften;
import com.alberen.utils.FaceDetectCb;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;

public class BeautyRectShader extends BaseRectShaderFBO {
	private static final String TAG = "BeautyRectShader";
	
    private static final float FULL_RECTANGLE_COORDS[] = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f,   // 3 top right
    };

    private static final float FULL_RECTANGLE_TEX_COORDS[] = {
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 1.0f,     // 2 top left
            1.0f, 1.0f,     // 3 top right
    };
    
    private static final FloatBuffer FULL_RECTANGLE_BUF =
            GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);

    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF =
            GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    
    /**
     * Filled by setTextureMat and used at draw time, either by the filter or by the base pass.
     */
    private float[] mSTMatrix = new float[16];
    private FloatBuffer mVertexArray = FULL_RECTANGLE_BUF;
    private FloatBuffer mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
    
    private FaceDetectCb m_face_cb = null;
    
    private int makeupMode = 1;
    private int flipX = 0;
    private int flipY = 0;
    private float ratioLevel = 0.6f;
    private float whiteLevel = 0.4f;
    private float softLevel = 0.4f;
    private float slLevel = 0.2f;
    private float eyeLevel = 0.2f;
    private float saturateLevel = 0.0f;
    private float contrastLevel = 0.0f;
    private float xlLevel = 0.0f;
    private float sbLevel = 0.0f;
    private float cubeLevel = 0.0f;
    private int imgRotate = 270;
    
    private GPUImageFilterQhSoften m_gpubeauty = null;
    /**
     * The filter gets width and height divided by this as its first two arguments; for example,
     * 1280x720 gives 320x180.
     */
    private int m_scaleDetect = 4;
    private int m_width = 0;
    private int m_height = 0;
    
    private PointF[] mPointFace = null;
    private float[] mBeautyPt = null;
    
	private BaseRectShaderFBO m_bghader = null;
	private boolean m_bBeauty = true;
    
    /**
     * One-slot buffer that saves the framebuffer binding across the filter draw.
     */
    private int[] m_pre = new int[1];
	
	public void setBeauty(boolean bBeauty) {
		m_bBeauty = bBeauty;
	}
	
	public void setMeibai(float value) {
		whiteLevel = value;
	}
    
    @Override
    public int release(){
    	if(m_gpubeauty != null){
    		m_gpubeauty.onDestroy();
    		m_gpubeauty = null;
    	}
    	if(mPointFace != null){
    		for (int i = 0; i < 95; i++) {
				mPointFace[i] = null;
			}
    		mPointFace = null;
    	}
    	if(m_bghader != null){
    		m_bghader.release();
    		m_bghader = null;
    	}
    	super.release();
    	return 0;
    }

	public int setBeautyConfig(String path, FaceDetectCb cb) {
		int ret = 0;

		m_gpubeauty = new GPUImageFilterQhSoften(path);
		m_face_cb = cb;

		return ret;
	}
    
    @Override
    public int init(int mode, int width, int height){
    	m_width = width;
    	m_height = height;

    	// Style 0 is set on the inherited shader before the base init, while the second pass uses
    	// style 1.
    	super.getBaseRectShader().setTextureStyle(0);
    	int ret = super.init(mode, width, height);
    	if(ret >= 0){
    		// The point buffers are allocated only when the base init succeeds: 95 points, with
    		// mBeautyPt holding them as 190 interleaved x,y floats.
    		mPointFace = new PointF[95];
    		for (int i = 0; i < 95; i++) {
				mPointFace[i] = new PointF();
			}
    		mBeautyPt = new float[95 * 2];
    		
    		// The second pass is the same size as this one; render sets a vertical flip matrix on
    		// it.
    		m_bghader = new BaseRectShaderFBO();
        	m_bghader.setTextureStyle(1);
        	ret = m_bghader.init(1, m_width, m_height);
    	}
        return ret;
    }
    
    /**
     * Stores the matrix instead of forwarding it. It copies val.length entries, so val must hold
     * at most 16 values.
     */
    @Override
	public void setTextureMat(float[] val){
    	for (int i = 0; i < val.length; i++) {
			mSTMatrix[i] = val[i];
		}
	}
    
    /**
     * Fills mPointFace through the callback and returns the callback's answer; returns false when
     * no callback is set.
     */
    private boolean IsFaceDetectAvail(){
    	if(m_face_cb == null){
    		return false;
    	}
    	return m_face_cb.onGetFace(mPointFace);
    }
    
    private int priDrawBeauty(int tex_id){
    	int result = tex_id;
    	
    	if(m_bBeauty){
    		// The current binding is saved because the filter is handed this object's framebuffer
    		// to draw into; the saved binding is restored after the draw.
    		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre, 0);
        	
        	GLES20.glViewport(0, 0, m_width, m_height);
        	m_gpubeauty.set_frame_buffer(super.getFBO().get_frame_buffer(0));
        	
        	float[] detectpt = null;
        	if(IsFaceDetectAvail()){
        		// Points are flattened into x,y pairs, so point 3 goes to slots 6 and 7.
        		for (int i = 0; i < mPointFace.length; i++) {
        			mBeautyPt[i*2] = mPointFace[i].x;
        			mBeautyPt[i*2+1]  = mPointFace[i].y;
				}
        		// When no face is reported, detectpt stays null.
        		detectpt = mBeautyPt;
        	}
        	
        	m_gpubeauty.onDraw(m_width/m_scaleDetect, m_height/m_scaleDetect, 
            		imgRotate, flipX, flipY, m_width, m_height, tex_id,
            		mVertexArray, mTexCoordArray, mSTMatrix,
            		detectpt,
            		makeupMode,ratioLevel,softLevel,whiteLevel,saturateLevel,contrastLevel,slLevel,xlLevel,sbLevel,eyeLevel, cubeLevel);
            
        	// restore the framebuffer that was bound before drawing
        	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre[0]);
        	// The result is the texture of the framebuffer the filter drew into, not the input
        	// texture.
        	result = super.getFBO().get_tex_id(0);
    	}
    	else{
    		// Beauty off: the stored matrix is forwarded to the base shader, and the ordinary pass
    		// returns the input id if the object is disabled or the draw fails.
    		super.setTextureMat(mSTMatrix);
    		result = super.render(tex_id);
    	}
    	
    	return result;
	}
    
    @Override
    public int render(int tex_id){
    	int result = priDrawBeauty(tex_id);
    	// The flip matrix is set again on each render, before the second pass draws the result of
    	// the first.
    	m_bghader.setVertexMat(BaseObj.VertexMatFlipY);
    	result = m_bghader.render(result);
    	return result;
    }
}
