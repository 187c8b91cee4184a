/*
 * Holds one 2D texture and one framebuffer built on it, sized by init or setFramebufferSize, and
 * ties them to the thread that called init. init only records the thread and size. GL objects are
 * created by initGLResource and deleted by releaseGLResource, and a resize recreates them only
 * when they already exist. All methods other than init, the size getters and getWorkThread do
 * nothing or return -1 off the work thread. release clears the thread so init can run again.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

public class FramebufferCore {
	private static final String TAG = "BaseRender.FramebufferCore";
	private Thread mWorkThread;
	private int mFramebufferWidth;
	private int mFramebufferHeight;
	private int[] mTextures;
    private int[] mFramebuffers;
    
	public int init(int width, int height) {
		// Zero sizes are accepted; only negative ones fail.
		if (width < 0 || height < 0) {
			LogDebug.e(TAG, "init() error! width = " + width + ", height = " + height);
			return -1;
		}

		// A second init fails until release clears the thread.
		if (mWorkThread != null) {
			LogDebug.e(TAG, "init() error! (mWorkThread != null)");
			return -1;
		}
		
		// 设置工作线程
		mWorkThread = Thread.currentThread();
		
		mFramebufferWidth = width;
		mFramebufferHeight = height;
		
		return 0;
	}

	public void release() {
		if (mWorkThread != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
			return;
		}
		
		// GL objects are deleted before the thread is cleared, while the thread check still
		// passes.
		releaseGLResource();

		mFramebufferWidth = 0;
		mFramebufferHeight = 0;
		
		// 设置工作线程
		mWorkThread = null;
	}
	
	public int setFramebufferSize(int width, int height) {
		if (width < 0 || height < 0) {
			LogDebug.e(TAG, "setFramebufferSize() error! width = " + width + ", height = " + height);
			return -1;
		}
		
		if (mWorkThread != Thread.currentThread()) {
			LogDebug.e(TAG, "setFramebufferSize() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		
		// Same-size calls do nothing, so repeating a size is cheap.
		if (width != mFramebufferWidth || height != mFramebufferHeight) {
			mFramebufferWidth = width;
			mFramebufferHeight = height;
			
			// Recreating only when framebuffers exist avoids creating GL objects before
			// initGLResource was asked for.
			if (mFramebuffers != null) {
				releaseGLResource();
				initGLResource();
			}
		}
		
		return 0;
	}

	protected void initGLResource() {
		if (mWorkThread != Thread.currentThread()) {
			LogDebug.e(TAG, "onInitGLResource() error! (mWorkThread != Thread.currentThread())");
			return;
		}
		
        // The texture is allocated with no pixel data at the current size and must exist before
        // the framebuffer that uses it.
        if (mTextures == null) {
        	mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
        	BaseGLUtils.texImage2D(mTextures[0], mFramebufferWidth, mFramebufferHeight, null);
		}

        if (mFramebuffers == null) {
			mFramebuffers = BaseGLUtils.genFramebuffers(mTextures, mFramebufferWidth, mFramebufferHeight);
		}
    }

    protected void releaseGLResource() {
		if (mWorkThread != Thread.currentThread()) {
			LogDebug.e(TAG, "onReleaseGLResource() error! (mWorkThread != Thread.currentThread())");
			return;
		}
        
        // Framebuffers are deleted before the texture attached to them.
        if (mFramebuffers != null) {
        	BaseGLUtils.deleteFramebuffers(mFramebuffers);
        	mFramebuffers = null;
		}
        
        if (mTextures != null) {
			BaseGLUtils.deleteTextures(mTextures);
			mTextures = null;
		}
    }
	protected Thread getWorkThread() {
		return mWorkThread;
	}
	
	protected int getFramebufferWidth() {
		return mFramebufferWidth;
	}
	
	protected int getFramebufferHeight() {
		return mFramebufferHeight;
	}

	protected int getTextureID() {
        // Returns -1 off the work thread and 0 when GL objects are not created yet.
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getTextureID() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

		return mTextures != null ? mTextures[0] : 0;
	}

	protected int getFramebufferID() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getFramebufferID() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        
		return mFramebuffers != null ? mFramebuffers[0] : 0;
	}
	
}
