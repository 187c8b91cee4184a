/*
 * Supplies shader sources and six float uniforms through ShaderCb, including a glow pulse that
 * lasts a fixed number of steps. set_pluse starts the pulse. Each set_additional_parame then sends
 * isEdge as 1 while the step counter is below circle_cnt, and sends iGlobalTime as that counter.
 * The counter advances once per call only while setIsUpdate(true) is in effect. Once the counter
 * reaches circle_cnt the state returns to idle and both uniforms read 0.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

class ShaderEdgeGlowListen implements ShaderCb{
	private static final String TAG="ShaderListen";
	private String m_vertexShader="";
	private String m_fragmentShader="";
	
	private int mWidthHandle=0;
	private int mHeightHandle=0;
	private int mTimeHandle=0;
	private int mIsEdgeHandle=0;
	private int mColorHandle=0;
	private int mSearchScaleHandle=0;
	
	private float mSearchScale=0.f;
	
	private static final int m_nCircle=8;                //共触发8圈
	private static final int m_nLooper=1;               //每一圈的值+1
	
	/**
	 * Stay 0 until setSearchScale receives four positive sizes.
	 */
	private float mViewWidth=0.f;
	private float mViewHeight=0.f;
	
	private float m_color=0.f;
	private boolean m_bIsUpdate=false;
	
	private static final int STATE_IDLE=0;	
	private static final int STATE_RUN=1;	
	private static final int circle_cnt=8;//>=1
	private static final int internal_time=1;
	
	private int m_state=STATE_IDLE;
	private float m_time=0.f;
	
	public ShaderEdgeGlowListen(){
	}
	
	public void setIsUpdate(boolean bIsUpdate){
		m_bIsUpdate=bIsUpdate;
	}
	
	public void setVertexShader(String vshader){
		m_vertexShader=vshader;
	}
	
	public void setFragementShader(String fshader){
		m_fragmentShader=fshader;
	}
	
	public void setSearchScale(int srcw, int srch, int dstw,int dsth,int rotate){
		if (0<srcw && 0<srch && 0<dstw && 0<dsth){
			;
		}else{
			LogDebug.e(TAG, "input param err w "+dstw+" h "+dsth);
			return ;
		}
		
		mViewWidth=dstw;
		mViewHeight=dsth;
		if (90==rotate || 270==rotate){
			mViewWidth=dsth;
			mViewHeight=dstw;
		}
		
		float scale_w=(float)dstw/(float)srcw;
		float scale_h=(float)dsth/(float)srch;
		mSearchScale=scale_w>scale_h?scale_w:scale_h;
		mSearchScale*=2.0f;
		
		// Unlike the light-leak listener, the fallback here is 1.0 rather than 2.0.
		if (0.f==mSearchScale){
			mSearchScale=1.f;
			LogDebug.i(TAG, "searchScale is 0.f, change to 1.f");
		}
		LogDebug.e(TAG, "mSearchScale "+mSearchScale+" srcw "+srcw+" srch "+srch+" dstw "+dstw+" dsth "+dsth+" rotate "+rotate);
	}
	
	public void setGlowColor(float color){
		m_color=color;
	}
	
	/**
	 * Returns 3 and leaves the counter alone if a pulse is already running, so repeated triggers
	 * do not restart it; otherwise starts from step 0 and returns 0.
	 */
	public int set_pluse(){
		int ret=0;
		
		if (STATE_RUN==m_state){
			ret=3;
			LogDebug.i(TAG, "this state is run, return direct");
		}else{
			reset_begin();
		}
		
		return ret;
	}
	
	private void reset_begin(){
		m_state=STATE_RUN;
		m_time=0.f;
	}
	
	private void reset_end(){
		m_state=STATE_IDLE;
		m_time=0.f;
	}
	
	private boolean is_running(){
		boolean ret=true;
		
		if (STATE_RUN==m_state){
			ret=true;
		}else{
			ret=false;
		}
		
		return ret;
	}
	
	/**
	 * Ends the pulse as a side effect: the first call that finds the counter at circle_cnt
	 * switches to idle and returns 0.
	 */
	private float just_edge(){
		float time=0.f;
		
		if (is_running()){
			if (m_time<(circle_cnt*1.f)){
				time=1.0f;
			}else{
				reset_end();
			}	
		}
		
		return time;
	}
	
	private float get_time(){
		float time=0.f;
		
		if (!is_running()){
			return time;
		}
		
		// With update on, calls one to eight after set_pluse send 0 through 7 and leave the
		// counter at 8; call nine ends the pulse. With update off the counter stays 0 and the
		// pulse never ends.
		time=m_time%(circle_cnt*1.f);
		if (m_bIsUpdate){
			m_time+=(internal_time*1.f);
		}
		
		return time;
	}
	
	@Override
	public String getVertexShader() {
		return m_vertexShader;
	}

	@Override
	public String getFragmentShader(int shader_style) {
		return m_fragmentShader;
	}

	@Override
	public int init_additional_parame(int handle_program) {
		int ret=-1;
		mWidthHandle=GLES20.glGetUniformLocation(handle_program, "width");
		ret=GlUtil.checkGlError("mWidthHandle err");
		if (ret<0){
			return ret;
		}
		
		mHeightHandle=GLES20.glGetUniformLocation(handle_program, "height");
		ret=GlUtil.checkGlError("mHeightHandle err");
		if (ret<0){
			return ret;
		}
		
		mTimeHandle=GLES20.glGetUniformLocation(handle_program, "iGlobalTime");
		ret=GlUtil.checkGlError("mTimeHandle err");
		if (ret<0){
			return ret;
		}
		
		mIsEdgeHandle=GLES20.glGetUniformLocation(handle_program, "isEdge");
		ret=GlUtil.checkGlError("mIsEdgeHandle err");
		if (ret<0){
			return ret;
		}
		
		mColorHandle=GLES20.glGetUniformLocation(handle_program, "glowcolor");
		ret=GlUtil.checkGlError("mColorHandle err");
		if (ret<0){
			return ret;
		}
		
		mSearchScaleHandle=GLES20.glGetUniformLocation(handle_program, "searchscale");
		ret=GlUtil.checkGlError("mSearchScaleHandle err");
		if (ret<0){
			return ret;
		}
		
		return ret;
	}

	@Override
	public int set_additional_parame() {
		int ret=-1;
		
		GLES20.glUniform1f(mWidthHandle,mViewWidth);
		ret=GlUtil.checkGlError("mWidthHandle");
		if (ret<0){
			LogDebug.e(TAG, "mWidthHandle err");
			return ret;
		}
		
		GLES20.glUniform1f(mHeightHandle,mViewHeight);
		ret=GlUtil.checkGlError("mHeightHandle");
		if (ret<0){
			return ret;
		}
		
		// just_edge runs first, so the call that ends the pulse sends 0 for both isEdge and
		// iGlobalTime without advancing the counter.
		float v=just_edge();
		GLES20.glUniform1f(mIsEdgeHandle,v);
		ret=GlUtil.checkGlError("mIsEdgeHandle");
		if (ret<0){
			return ret;
		}
		
		GLES20.glUniform1f(mColorHandle,m_color);
		ret=GlUtil.checkGlError("mColorHandle");
		if (ret<0){
			return ret;
		}
		
		GLES20.glUniform1f(mSearchScaleHandle,mSearchScale);
		ret=GlUtil.checkGlError("mSearchScaleHandle");
		if (ret<0){
			return ret;
		}
		
		// Each call counts as one pulse step, so the pulse length is measured in calls rather than
		// in time.
		v=get_time();
		GLES20.glUniform1f(mTimeHandle,v);
		ret=GlUtil.checkGlError("mTimeHandle");
		if (ret<0){
			return ret;
		}
		
		return ret;
	}

	@Override
	public int draw_end() {
		return 0;
	}
};
