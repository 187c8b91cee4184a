/*
 * Builds a set of same-sized framebuffers, each drawing color into its own RGBA texture and depth
 * into a 16-bit renderbuffer. A pass with depth testing can draw off-screen this way, and the
 * result can then be sampled as a texture. init creates all slots in order, and attach binds one
 * slot and returns its texture name without clearing it. detach always binds framebuffer 0, not
 * whatever was bound before attach. release deletes framebuffers, textures and depth
 * renderbuffers, and every method issuing GL calls needs a current context.
 */
package com.renroza;

import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;

public class EffectTexList3D {
	private final static String TAG = "EffectTexList3D";
	private int m_nListCnt = 2;
    private int[] mFrameBuffers = null;   
    private int[] mFrameBufferTextures = null;
    private int[] mDepthRender = null;    
    private int m_width = 0;
    private int m_height = 0;

    /**
     * Stops at the first GL error and returns its negative code, leaving names already generated
     * in the arrays for release.
     */
    private int createTexture(int i_nIdx, int i_nWidth, int i_nHeight)
    {
    	int iRet = -1;
    	GLES20.glGenFramebuffers (1, mFrameBuffers, i_nIdx);
    	iRet = GlUtil.checkGlError("glGenFramebuffers");
    	if (iRet < 0)
    		return iRet;
    	
        GLES20.glGenTextures (1, mFrameBufferTextures, i_nIdx);
    	iRet = GlUtil.checkGlError("glGenTextures");
    	if (iRet < 0)
    		return iRet;
    	
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i_nIdx]);
    	iRet = GlUtil.checkGlError("glBindTexture");
    	if (iRet < 0)
    		return iRet;

        // Storage is allocated with null data, so texture contents are undefined until something
        // is drawn into the framebuffer.
        GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, i_nWidth, i_nHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    	iRet = GlUtil.checkGlError("glTexImage2D");
    	if (iRet < 0)
    		return iRet;
    	
        // Linear filtering without mipmaps keeps the single-level texture complete for sampling.
        // Clamp-to-edge stops edge samples from wrapping to the opposite side.
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    	iRet = GlUtil.checkGlError("glTexParameterf");
    	if (iRet < 0)
    		return iRet;
    	
        // The framebuffer must be bound here because the attachment calls below act on whichever
        // framebuffer is currently bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i_nIdx]);     
    	iRet = GlUtil.checkGlError("glBindFramebuffer");
    	if (iRet < 0)
    		return iRet;
    	
        GLES20.glGenRenderbuffers (1, mDepthRender, i_nIdx);  
    	iRet = GlUtil.checkGlError("glGenRenderbuffers");
    	if (iRet < 0)
    		return iRet;
    	
        GLES20.glBindRenderbuffer (GLES20.GL_RENDERBUFFER, mDepthRender[i_nIdx]);	
    	iRet = GlUtil.checkGlError("glBindRenderbuffer " + mDepthRender[i_nIdx]);
    	if (iRet < 0)
    		return iRet;
    	
        // Depth storage matches the texture size; in GLES 2.0, attachments of differing sizes make
        // the framebuffer incomplete.
        GLES20.glRenderbufferStorage (GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, i_nWidth, i_nHeight);
    	iRet = GlUtil.checkGlError("glRenderbufferStorage");
    	if (iRet < 0)
    		return iRet;
    	
        GLES20.glFramebufferRenderbuffer (GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mDepthRender[i_nIdx]);  
    	iRet = GlUtil.checkGlError("glFramebufferRenderbuffer");
    	if (iRet < 0)
    		return iRet;
    	
        GLES20.glFramebufferTexture2D (GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i_nIdx], 0);
    	iRet = GlUtil.checkGlError("glFramebufferTexture2D");
    	if (iRet < 0)
    		return iRet;
    	
        // Texture and framebuffer bindings go back to 0 so creation leaves neither bound; the
        // depth renderbuffer stays bound.
        GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); 
    	
    	LogDebug.i(TAG, "20161011, createTexture w " + i_nWidth + " height " + i_nHeight + " i_nIdx " + i_nIdx + " fbuffer " + mFrameBuffers[i_nIdx] + " fbtexture " + mFrameBufferTextures[i_nIdx]);
    	
    	return iRet;
    }
    
    public int init (int i_nCnt, int i_nWidth, int i_nHeight)
    {
    	int iRet = -1;
    	m_nListCnt = i_nCnt;
    	// A count of 0 or less returns -1 with no arrays allocated. If a slot fails, later slots
    	// keep name 0 and the error is returned.
    	if (m_nListCnt <= 0)
    		return iRet;
    	
    	mFrameBuffers = new int[m_nListCnt];
    	if (mFrameBuffers == null)
    		return iRet;
    	
    	mFrameBufferTextures = new int[m_nListCnt];
    	if (mFrameBufferTextures == null)
    		return iRet;
    	
    	mDepthRender = new int[m_nListCnt];
    	if (mDepthRender == null)
    		return iRet;	    	
    	
    	m_width = i_nWidth;
    	m_height = i_nHeight;
    	iRet = 0;
    	for (int i = 0; i < m_nListCnt; i++)
    	{
    		iRet = createTexture (i, m_width, m_height);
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
    
    public int get_tex_id (int i_nIdx)
    {
    	return mFrameBufferTextures[i_nIdx];
    }
       
    /**
     * On a GL error this returns -1 with the framebuffer possibly still bound. On success it
     * returns that slot's color texture, which is undefined to sample while drawing into it.
     */
    public int attach (int i_nIdx)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i_nIdx]);  
              
        int i_gl_err = -1;
        i_gl_err = GlUtil.checkGlError("glBindFramebuffer fail");
        if (i_gl_err < 0)
        {
            return -1;
        }
        
        return mFrameBufferTextures[i_nIdx];
    }
    
    public int get_frame_buffer (int i_nIdx)
    {
    	return mFrameBuffers[i_nIdx];
    }
    
    public int get_fbo_texture (int i_nIdx)
    {
    	return mFrameBufferTextures[i_nIdx];
    }
    
    public void detach ()
    {
    	GLES20.glBindFramebuffer (GLES20.GL_FRAMEBUFFER, 0);
    }
    
    public void release()
    {    	
		if (mFrameBuffers != null) {
	       	GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
	    	mFrameBuffers = null;
		}
		
		if (mFrameBufferTextures != null) {
	       	GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
	    	mFrameBufferTextures = null;
		}
    		
    	if (mDepthRender != null) {
	    	GLES20.glDeleteRenderbuffers(mDepthRender.length, mDepthRender, 0);
	    	mDepthRender = null;
		}   	
    }
}
