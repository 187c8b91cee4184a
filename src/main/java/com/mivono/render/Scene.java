/*
 * Draws a list of Spirit objects once per render call, in the order they were added. For each one,
 * setMatrix builds a transform and hands it to the spirit, and then draw runs. The animation state
 * is shared by the whole list: a Y rotation that grows one degree and a vertical offset that grows
 * one unit on every setMatrix call. So with several spirits, each one sees the next step.
 */
package com.mivono.render;

import android.opengl.Matrix;

import com.mivono.matrix.DefaultCamera;
import com.mivono.matrix.TransMatrix;
import com.mivono.matrix.Zoom;

import java.util.ArrayList;

public class Scene {
    private static final String TAG = Scene.class.getSimpleName();
    ArrayList<Spirit> spiritList = new ArrayList<Spirit>();
    private float[] mTmpMat = new float[16];
    private float[] mMVPMat = new float[16];
    private boolean m_bConstructMatrix = false;
    private DefaultCamera m_default_camera = new DefaultCamera();
    private Zoom zoom =new Zoom();
    private int m_rotate = 0;
    private float m_y_trans = 0.0f;
    
    public void addVBO(Spirit spirit){
    	spiritList.add(spirit);
    }
    
    /**
     * Initialises the camera only once. A negative result from init leaves the flag false, so the
     * next call tries again and returns that error.
     */
    private int pri_default_matrix( int nViewWidth , int nViewHeight){
    	int ret = 0;
    	if(m_bConstructMatrix==false){
    		ret = m_default_camera.init(nViewWidth,nViewHeight);
    		if(ret>=0)
    			m_bConstructMatrix = true;
    	}
    	return ret;
    }
    
    private float[] getCamera( int nViewWidth  ){
    	float[] cameraMat = m_default_camera.getOriginCamera();
    	// setMatrix passes the height, 1920, so the zoom receives 1920 / 1.1566, about 1660.
    	cameraMat = zoom.getZoomViewMat(cameraMat, nViewWidth / 1.1566f );
    	return cameraMat;
    }
    
    private int setMatrix( Spirit spirit ){
    	int nViewWidth  = 1080;
    	int nViewHeight = 1920;
    	int ret = pri_default_matrix( nViewWidth , nViewHeight );
    	if( ret >= 0 ){
    		float[] scale = TransMatrix.scale(100.f, 100.0f, 100.f);
    		Matrix.setIdentityM(mTmpMat, 0);
    		Matrix.rotateM(mTmpMat, 0, m_rotate, 0, 1, 0);
    		m_rotate++;
    		TransMatrix.multiple(mMVPMat, mTmpMat, scale);
    		// Index 13 holds the Y translation in the column-major layout of
    		// android.opengl.Matrix. The offset steps 0, 1, … 499, then wraps to -500.
    		mMVPMat[13] += m_y_trans;
    		m_y_trans+=1.0f;
    		if(m_y_trans>=500.0f)
    			m_y_trans=-500.0f;
    		 
    		float[] mat = getCamera(nViewHeight);
    		TransMatrix.multiple( mMVPMat,  mat,  mMVPMat );
    		TransMatrix.multiple( mMVPMat,  m_default_camera.getPerspectiveProj(),  mMVPMat );
    		
    		spirit.setVertexMat(mMVPMat);
    	}
    	return ret;
    }
	
	/**
	 * Stops at the first negative matrix or draw result and returns it, so later spirits are skipped. An
	 * empty list returns 0.
	 */
	public int render(){
		int ret = 0;
		for( int i=0; i<spiritList.size() ; i++ ){
			Spirit spirit = spiritList.get(i);
			ret = setMatrix( spirit );
			if(ret<0)
				break;
			ret = spirit.draw();
			if(ret<0)
				break;
		}
		return ret;
	}


}
