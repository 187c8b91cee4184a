/*
 * Creates a set of same-sized framebuffers for off-screen rendering, each with an RGBA8
 * renderbuffer as its only color attachment. init fills the arrays slot by slot. attach saves the
 * current framebuffer binding, binds one slot and clears it, and detach puts the saved binding
 * back. All methods that issue GL calls need a current GL context, and release deletes every name
 * in both arrays.
 */
package com.renroza;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.nativecore.utils.LogDebug;

public class EffectRenderBufferList {
	private final static String TAG = "EffectRenderBufferList";
	private int m_nListCnt = 2;
    private int[] mFrameBuffers = null;   
    private int[] mFrameRenderBuffer = null;
    private int[] m_pre = new int[1];
    private int m_width = 0;
    private int m_height = 0;

    /**
     * Each step stops at the first GL error and returns its negative code; names made before the
     * failure stay in the arrays for release to delete. Both bindings are reset to 0 at the end so
     * creation leaves no target bound.
     */
    private int createRenderBuffer(int i_nIdx, int i_nWidth, int i_nHeight)
    {
    	int iRet = -1;
    	GLES20.glGenFramebuffers (1, mFrameBuffers, i_nIdx);
    	iRet = GlUtil.checkGlError("glGenFramebuffers");
    	if (iRet < 0)
    		return iRet;
    	
    	GLES20.glGenRenderbuffers(1, mFrameRenderBuffer, i_nIdx);
    	iRet = GlUtil.checkGlError("glGenFramebuffers");
    	if (iRet < 0)
    		return iRet;
    	
    	GLES20.glBindRenderbuffer (GLES20.GL_RENDERBUFFER, mFrameRenderBuffer[i_nIdx]);	
    	iRet = GlUtil.checkGlError("glGenFramebuffers");
    	if (iRet < 0)
    		return iRet;
    	
    	GLES20.glRenderbufferStorage (GLES20.GL_RENDERBUFFER, GLES30.GL_RGBA8, i_nWidth, i_nHeight);
    	iRet = GlUtil.checkGlError("glGenFramebuffers");
    	if (iRet < 0)
    		return iRet;
    	
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i_nIdx]);     
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, mFrameRenderBuffer[i_nIdx]);
        iRet = GlUtil.checkGlError("glGenFramebuffers");
        if (iRet < 0)
        	return iRet;
    	
        GLES20.glBindRenderbuffer (GLES20.GL_RENDERBUFFER, 0); // 解绑  
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); 
    	iRet = GlUtil.checkGlError("glGenFramebuffers");
    	if (iRet < 0)
    		return iRet;
    	
    	LogDebug.i(TAG, "20161011, createTexture w " + i_nWidth + " height " + i_nHeight + " i_nIdx " + i_nIdx + " fbuffer " + mFrameBuffers[i_nIdx]);
    	
    	return iRet;
    }
    
    public EffectRenderBufferList ()
    {
    	m_pre[0] = 0;
    }
    
    /**
     * A count of 0 or less returns -1 before allocating anything. Otherwise a failing slot stops
     * the loop, leaving later slots at name 0.
     */
    public int init (int i_nCnt, int i_nWidth, int i_nHeight)
    {
    	int iRet = -1;
    	m_nListCnt = i_nCnt;
    	if (m_nListCnt <= 0)
    		return iRet;
    	
    	mFrameBuffers = new int[m_nListCnt];
    	if (mFrameBuffers == null)
    		return iRet;
    	
    	mFrameRenderBuffer = new int[m_nListCnt];
    	if (mFrameRenderBuffer == null)
    		return iRet;
    	
    	m_width = i_nWidth;
    	m_height = i_nHeight;
    	iRet = 0;
    	for (int i = 0; i < m_nListCnt; i++)
    	{
    		iRet = createRenderBuffer (i, m_width, m_height);
    		if (iRet < 0)
    			return iRet;
    	}
    	
    	return iRet;
    }
    
    public int width()
    {
    	return m_width;
    }
    
    public int height()
    {
    	return m_height;
    }
    
    /**
     * Indices are not checked, so anything outside 0 to count-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int get_renderbuf_id (int i_nIdx)
    {
    	return mFrameRenderBuffer[i_nIdx];
    }
       
    // remembers the currently bound framebuffer so detach() can restore it
    public int attach (int i_nIdx)
    {
        // m_pre holds one saved binding, so attaches do not nest. With 0 bound, attach(0) saves 0
        // and attach(1) saves slot 0's framebuffer, so detach then rebinds slot 0, not 0.
        GLES20.glGetIntegerv (GLES20.GL_FRAMEBUFFER_BINDING, m_pre, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i_nIdx]);  
              
        int i_gl_err = -1;
        i_gl_err = GlUtil.checkGlError("glBindFramebuffer fail");
        if (i_gl_err < 0)
        {
            return -1;
        }
        
        // The whole color attachment is cleared to red with zero alpha before the renderbuffer
        // name is returned.
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);                         
        GLES20.glClear (GLES20.GL_COLOR_BUFFER_BIT);               
        return mFrameRenderBuffer[i_nIdx];
    }
    
    public int get_frame_buffer (int i_nIdx)
    {
    	return mFrameBuffers[i_nIdx];
    }
    
    public int get_fbo_renderbuffer (int i_nIdx)
    {
    	return mFrameRenderBuffer[i_nIdx];
    }
    
    public void detach ()
    {
    	GLES20.glBindFramebuffer (GLES20.GL_FRAMEBUFFER, m_pre[0]);
    }
    
    public void release()
    {    	
		if (mFrameBuffers != null) {
	       	GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
	    	mFrameBuffers = null;
		}
    		
    	if (mFrameRenderBuffer != null) {
	    	GLES20.glDeleteRenderbuffers(mFrameRenderBuffer.length, mFrameRenderBuffer, 0);
	    	mFrameRenderBuffer = null;
		}   	
    }
}
