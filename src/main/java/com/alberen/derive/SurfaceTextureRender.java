/*
 * Renders frames that arrive through an Android SurfaceTexture into an OpenGL ES destination
 * viewport, or, when a TextureInterface is set, draws the texture that interface supplies instead.
 * create builds the copy shader, generates a texture and starts a worker thread that owns the
 * SurfaceTexture. onFrameAvailable counts incoming frames under m_obj, drawSelf_child latches at
 * most one pending frame per call with updateTexImage, and drawDst_child copies the texture using
 * its transform matrix. reset recreates the SurfaceTexture and zeroes the counters, and
 * release_child tears everything down.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.Pelnotec.PelnotecManager;
import com.nativecore.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.FrameAvaiableCb;
import com.alberen.utils.ShaderUtils;
import com.utils.thread.BaseThreadEx;

public class SurfaceTextureRender extends RenderObj implements SurfaceTexture.OnFrameAvailableListener
{
    private static final String TAG = "SurfaceTextureRender";
    private static final int MSG_CREATE_SURFACETEXTURE = 0;
    private static final int MSG_RELEASE_SURFACETEXTURE = 1;
    private CopyShader m_copy_shader = null;
    
    private int[] m_texture_id = new int[1];
    private int mTextureID = -12345;
    /**
     * m_nReadCnt counts frames announced by onFrameAvailable and m_nUpdateCnt counts frames
     * latched by drawSelf_child; both are guarded by m_obj, and their difference is the backlog of
     * frames not yet latched.
     */
    private int m_nReadCnt = 0;
    private boolean m_bIsReady = false;
    private int m_nUpdateCnt = 0;
    private SurfaceTexture m_surfaceTexture;
    private BaseThreadEx mThread = null;
    private Object m_obj = new Object();
    private int m_copy_style = 1;
    private float[] mTextureMat = new float[16];
    private FrameAvaiableCb m_avail_cb = null;
    private int m_coord_style = 1;
    
    public SurfaceTextureRender(int copy_style)
    {
        m_copy_style = copy_style;
    }
    public void setFrameAvaiableCb(FrameAvaiableCb cb)
    {
        m_avail_cb = cb;
    }
    public SurfaceTexture getSurfaceTexture()
    {
        return m_surfaceTexture;
    }
    @Override
    public int create(int src_fmt)
    {
        LogDebug.i(TAG, "20171027 surfacetexture haschode create " + hashCode());
        int r = super.create(src_fmt);
        if(r >= 0)
        {
            m_copy_shader = new CopyShader(m_coord_style);
            r = m_copy_shader.init(getShaderStyle(), m_copy_style);
            if(r >= 0)
            {
                // setTextureInterface has to be called before create, because a texture and a
                // SurfaceTexture are only made when no interface is set at this point.
                if(mTextureInterface == null)
                {
                    mTextureID = ShaderUtils.s_genTexId(getShaderStyle(), m_texture_id);
                    if(mTextureID < 0)
                    {
                        return -1;
                    }
                    else
                    {
                        r = ShaderUtils.s_setTexParam(getShaderStyle());
                        if(r < 0)
                        {
                            return r;
                        }
                    }                    
                }

                if(mTextureInterface == null)
                {
                    pri_create_surfacetexture();
                }                
            }                
        }
        return r;
    }
    // The SurfaceTexture is created and released on its own worker thread
    private void pri_create_surfacetexture()
    {
        if (mThread == null)
        {
            mThread = new BaseThreadEx();
            mThread.start();
            // m_surfaceTexture is read on the calling thread right after the queued event, so the
            // listener line depends on the creation having already run on the worker thread.
            mThread.SyncQueueEvent(MSG_CREATE_SURFACETEXTURE, new Runnable(){
                @Override
                public void run() 
                {
                    m_surfaceTexture = new SurfaceTexture(mTextureID);
                    LogDebug.i("test", "20171027 SyncQueueEvent createSurfaceTexture");
                }
            });
            m_surfaceTexture.setOnFrameAvailableListener(this);
        }
    }
    private void pri_release_surfacetexture()
    {
        if(mThread != null)
        {
            mThread.SyncQueueEvent(MSG_RELEASE_SURFACETEXTURE, new Runnable(){
                @Override
                public void run() 
                {
                    if(m_surfaceTexture != null)
                    {
                        LogDebug.i("test", "20171027 SyncQueueEvent releaseSurfaceTexture");                       
                        m_surfaceTexture.release();
                        m_surfaceTexture = null;
                    }
                }
            });
            mThread.release();
            mThread = null;
        }
    }
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) 
    {
        // The callback runs while m_obj is held, so it is serialized with the counter reads in
        // IsReady, IsUpdate and reset.
        synchronized (m_obj) 
        {
            m_bIsReady = true;
            m_nReadCnt++;
            if(m_avail_cb != null)
            {
                m_avail_cb.onFrameAvaiable();
            }
            LogDebug.i(TAG, "20171027 haschode " + SurfaceTextureRender.this.hashCode() + " onFrameAvailable " + m_nReadCnt);            
        }
    }
    @Override
    public boolean IsReady()
    {
        if(mTextureInterface != null)
        {
            return true;
        }
        synchronized (m_obj) 
        {
            // Two frames are required: after reset the count is 0, the first frame makes it 1 and
            // still not ready, and the second makes it 2 and ready.
            return (m_nReadCnt >= 2);
        }
    }
    /**
     * Recreates the SurfaceTexture on a fresh worker thread and zeroes both counters; m_bIsReady
     * keeps its value, so drawDst_child can keep drawing the last texture.
     */
    public void reset() 
    {
        if(mTextureInterface == null)
        {
            SurfaceTextureRender.this.pri_release_surfacetexture();
            SurfaceTextureRender.this.pri_create_surfacetexture();
        }
        synchronized (m_obj)
        {
            m_nReadCnt = 0;
            m_nUpdateCnt = 0;
            LogDebug.i(TAG, "20171027 resetReadyCnt cnt=0  hashcode " + hashCode());
        }
    }
    protected boolean IsFrameReady()
    {
        if(mTextureInterface != null)
        {
            return true;
        }
        synchronized (m_obj)
        {
            return m_bIsReady;
        }
    }
    private boolean IsUpdate()
    {
        if(mTextureInterface != null)
        {
            return true;
        }
        
        synchronized (m_obj)
        {
            // Each true result consumes one pending frame: with 3 frames read and 1 latched it
            // returns true and the latched count becomes 2, so a backlog drains one frame per
            // draw.
            boolean r = (m_nUpdateCnt < m_nReadCnt);
            if(r)
            {
                m_nUpdateCnt++;
            }
            return r;
        }
    }
    @Override
    public int drawSelf_child() 
    {
        if(IsFrameReady() && IsUpdate())
        {
            LogDebug.i(TAG, "20171027 haschode " + SurfaceTextureRender.this.hashCode() + " updateTexImageCnt " + m_nUpdateCnt);            
            if(mTextureInterface == null)
            {
                m_surfaceTexture.updateTexImage();
            }
            if(m_avail_cb != null)
            {
                this.getTransformMatrix();
                m_avail_cb.onUpdateTexImage(mTextureMat);
            }
        }
        return 0;
    }

    public void setVertexMat(float[] mat)
    {
        if(m_copy_shader != null)
        {
            m_copy_shader.setVertexMat(mat);
        }
    }
    
    @Override
    public int drawDst_child() 
    {
        if(!IsFrameReady())
        {
            return 0;
        }
        // The viewport comes from the inherited destination rectangle fields, and the texture
        // matrix is refreshed on every draw before the copy.
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        this.getTransformMatrix();
        m_copy_shader.setTextureMat(mTextureMat);
        return m_copy_shader.draw(getTextureId());
    }
    @Override
    public int getTextureId()
    {
        if(mTextureInterface != null)
        {
            return mTextureInterface.getTextureId();
        }

        return mTextureID;
    }
    @Override
    public void release_child() 
    {
        // The positive check skips deletion when only the -12345 marker is held, for example when
        // an interface supplied the texture.
        if(mTextureID > 0)
        {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
            mTextureID = -12345;
        }
        pri_release_surfacetexture();
        if(m_copy_shader != null)
        {
            m_copy_shader.release();
            m_copy_shader = null;
        }
        m_avail_cb = null;
        
        mTextureInterface = null;
    }
    protected TextureInterface mTextureInterface;
    public void setTextureInterface(TextureInterface interf)
    {
        mTextureInterface = interf;
    }
    public int getShaderStyle()
    {
        if(mTextureInterface != null)
        {
            return mTextureInterface.getShaderStyle();
        }
        else
        {
            // Style 0 is the value used when this object owns its texture; create passes it to
            // CopyShader.init and the texture helpers.
            return 0;
        }
    }
    private void getTransformMatrix()
    {
        if(mTextureInterface != null)
        {
            mTextureInterface.getTransformMatrix(mTextureMat);
        }
        else
        {
            m_surfaceTexture.getTransformMatrix(mTextureMat);
        }
    }
    /**
     * When an implementation is set, it supplies the texture, the matrix and the shader style, and
     * the frame counters are bypassed because IsReady, IsFrameReady and IsUpdate all return true.
     */
    public interface TextureInterface
    {
        void getTransformMatrix(float[] mat);
        int getTextureId();
        PelnotecManager.PelnotecMask onDetectPelnotec();
        int getShaderStyle();
    }
}
