/*
 * Checks whether the device can generate mipmaps for a 16-bit float cube-map texture. testOgre
 * creates a BaseGLTest; init builds an EglCoreProxy, makes it current and records the calling
 * thread; testOgreInternal runs the texture probe on that thread; and release tears the context
 * down again. release and testOgreInternal only act when called on the recorded thread.
 */
package com.bribenor;

import android.opengl.GLES30;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

public class BaseGLTest
{
    /**
     * Codes returned by testOgre: zero for success and a negative value for each kind of failure.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_GLES_VERSON_3 = -2;
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_16_BITS_MIPMAP = -3;
    
    private static final String TAG = "BaseRender.BaseGLTest";
    private EglCoreProxy mEglCoreProxy;
    /**
     * Non-null only between a successful init and release; init refuses to run again while it is
     * set.
     */
    private Thread mWorkThread;
    
    protected int init()
    {
        if (mWorkThread != null)
        {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            
            return ERROR_UNKNOWN;
        }
        
        if (mEglCoreProxy == null)
        {
            try
            {
                mEglCoreProxy = new EglCoreProxy(null, 2);
            }
            catch (RuntimeException e)                 //  Most likely the required GLES version is unavailable.
            {
                return ERROR_GLES_VERSON_3;
            }
            
            // The GLES30 calls in the probe need a context current on this same thread.
            mEglCoreProxy.makeCurrent(null);
            
            mWorkThread = Thread.currentThread();
        }
        
        return NO_ERROR;
    }
    
    protected void release()
    {
        // Called from any other thread, release does nothing and the context stays alive.
        if (Thread.currentThread() == mWorkThread)
        {
            if (mEglCoreProxy != null)
            {
                mEglCoreProxy.release();
                mEglCoreProxy = null;
            }

            mWorkThread = null;
        }
    }
    
    protected int testOgreInternal()
    {
        if (Thread.currentThread() != mWorkThread)
        {
            LogDebug.e(TAG, "init() error! (Thread.currentThread() != mWorkThread)");
            
            return ERROR_UNKNOWN;
        }
        
        if (!test16BitsMipmap())
            return ERROR_16_BITS_MIPMAP;
        
        return NO_ERROR;
    }
    
    private boolean test16BitsMipmap()
    {
        final int result[] = new int[1];
        
        // glGetError also reports errors left pending from earlier calls, so checking after each
        // step makes any earlier or current failure end the probe with false.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        
        if (GLES30.glGetError() != GLES30.GL_NO_ERROR)
            return false;
        
        GLES30.glGenTextures(1, result, 0);        
        
        if (GLES30.glGetError() != GLES30.GL_NO_ERROR)
            return false;
        
        GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, result[0]);
        
        boolean success = (GLES30.glGetError() == GLES30.GL_NO_ERROR);
        
        if (success)
        {
            // One level of 1x1 RGBA16F storage is enough; the error check after glGenerateMipmap
            // below decides the outcome.
            GLES30.glTexStorage2D(GLES30.GL_TEXTURE_CUBE_MAP, 1, GLES30.GL_RGBA16F, 1, 1);
            
            success = (GLES30.glGetError() == GLES30.GL_NO_ERROR);
        }
        
        if (success)
        {
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_CUBE_MAP);
            
            success = (GLES30.glGetError() == GLES30.GL_NO_ERROR);
        }
        
        // Runs whenever a texture name was generated, even after a failed step, so the probe
        // leaves no texture behind.
        GLES30.glDeleteTextures(1, result, 0);
        
        return success;
    }
    
    /**
     * Returns the init result, or the probe result once init succeeded. On success the context is
     * released again right away.
     */
    public static int testOgre()
    {
        final BaseGLTest test = new BaseGLTest();
        
        int result = test.init();
        if (result == NO_ERROR)
        {
            result = test.testOgreInternal();
            test.release();
        }
        
        return result;
    }
}
