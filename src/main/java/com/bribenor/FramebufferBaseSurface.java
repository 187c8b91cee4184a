/*
 * Wraps a FramebufferCore as a 2D-texture source surface and, by default, also serves as a render
 * target that draws into that framebuffer. The core is either supplied by the caller, and then
 * never released here, or created and owned here. The default target interface binds the core's
 * framebuffer around each draw and restores the previous binding afterwards. mHasTexture records
 * whether the texture holds a successfully drawn frame, and a resize or loss of GL resources
 * clears it. GL objects are created at init when an EGL context exists; otherwise they are created
 * later through onInitGLResource.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

import java.nio.IntBuffer;

public class FramebufferBaseSurface extends SourceBaseSurface {
	private static final String TAG = "BaseRender.FramebufferBaseSurface";

	/**
	 * True once a draw into the framebuffer succeeded; cleared by resize and GL resource release.
	 */
	private boolean mHasTexture;
	/**
	 * True when the core came from the caller, so release leaves it alive.
	 */
	private Boolean mExternalCore;
	protected FramebufferCore mFramebufferCore;
	
	/**
	 * The one source surface bound to this framebuffer; release unbinds it from its side as well.
	 */
	private SourceBaseSurface mBoundSourceBaseSurface;
	
	public FramebufferBaseSurface() {
		this(true);
	}
	
	public FramebufferBaseSurface(boolean enableTarget) {
		this(enableTarget, true);
	}
	
	/**
	 * The same flag configures both the source side and the default target interface.
	 */
	public FramebufferBaseSurface(boolean enableTarget, boolean enableOESTexture) {
		super(enableOESTexture);

		if (enableTarget) {
			// Default target interface
			setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(enableOESTexture) {
				// Framebuffer bound before the draw, restored afterwards so callers' bindings
				// survive.
				int mBindingFramebuffer;
		    	
				@Override
				public int beforeDrawSurface() {
					mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
					BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
					return 0;
				}

				@Override
				public int afterDrawSurface(int ret) {
					BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
					mBindingFramebuffer = 0;
					
					// A failed draw after an earlier success returns 1 instead of the error code,
					// since the texture still holds the earlier frame.
					if (ret == 0) {
						mHasTexture = true;
					} else if (mHasTexture) {
						ret = 1;
					}
					return ret;
				}
			});
		}
	}
	
	// 可以使用外部的FramebufferCore
	public int init(FramebufferCore framebufferCore, int width, int height) {
		// An external core must belong to the calling thread and have non-negative size; zero
		// sizes are accepted.
		if (framebufferCore != null) {
			if (framebufferCore.getWorkThread() != Thread.currentThread()) {
				LogDebug.e(TAG, "init() error! (framebufferCore.getWorkThread() != Thread.currentThread())");
				return -1;
			}
			
			if (framebufferCore.getFramebufferWidth() < 0 || framebufferCore.getFramebufferHeight() < 0) {
				LogDebug.e(TAG, "init() error! framebufferCore.getFramebufferWidth() = " + framebufferCore.getFramebufferWidth() +
						", framebufferCore.getmFramebufferHeight() = " + framebufferCore.getFramebufferHeight());
				return -1;
			}
		} else {
			if (width < 0 || height < 0) {
				LogDebug.e(TAG, "init() error! width = " + width + ", height = " + height);
				return -1;
			}
		}
		
		if (super.init() < 0) {
			return -1;
		} 
		
		// mFramebufferCore must be set before setSurfaceSize, because the override resizes the
		// core.
		if (framebufferCore != null) {
			mExternalCore = true;
			mFramebufferCore = framebufferCore;
			setSurfaceSize(mFramebufferCore.getFramebufferWidth(), mFramebufferCore.getFramebufferHeight());
		} else {
			mExternalCore = false;
			mFramebufferCore = new FramebufferCore();
			mFramebufferCore.init(width, height);
			setSurfaceSize(width, height);
		}
		mHasTexture = false;
		
		// Without a current EGL context, GL objects wait for onInitGLResource.
		if (EglCoreProxy.haveEGLContext()) {
			initGLResource();
		}
		
		return 0;
	}
	
	@Override
	public void release() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return ;
		}
		
		if (mFramebufferCore != null) {
			// Only a core created here is released; an external one is merely dropped.
			if (!mExternalCore) {
				mFramebufferCore.release();
			}
			mFramebufferCore = null;
		}
		
		if (mBoundSourceBaseSurface != null) {
			mBoundSourceBaseSurface.setBoundTargetFramebuffer(null);
			mBoundSourceBaseSurface = null;
		}
		
		super.release();
	}
	
	@Override
	public int setSurfaceSize(int width, int height) {
		// Base failures are passed through unchanged and leave the core's size and mHasTexture
		// untouched.
		int ret = super.setSurfaceSize(width, height);
		if (ret != 0) {
			return ret;
		}
		
		mFramebufferCore.setFramebufferSize(width, height);
		// Any resize invalidates the drawn content.
		mHasTexture = false;
		
		return 0;
	}
	
	@Override
	public BaseGLUtils.TextureType getTextureType() {
		return BaseGLUtils.TextureType.TEXTURE_2D;
	}

	@Override
	public int getTextureID() {
		return mFramebufferCore.getTextureID();
	}
	
	@Override
	protected BaseRender newDefaultBaseRender() {
		return new SquareTexturesBaseRender();
	}
	
	@Override
	protected void onInitGLResource() {
		initGLResource();
	}

	@Override
	protected void onReleaseGLResource() {
		// Deleting the GL objects discards the drawn frame too.
		mFramebufferCore.releaseGLResource();
		mHasTexture = false;
	}
	
	@Override
	protected int onDrawSurface() {
		TargetBaseSurfaceInterface targetBaseSurfaceInterface = getTargetBaseSurfaceInterface();
		return targetBaseSurfaceInterface.drawSurfaceOnTarget(targetBaseSurfaceInterface);
    }
	
	public int readPixels(int x, int y, int width, int height, IntBuffer pixels) {
		// Returns -1 for a non-positive size, null buffer or wrong thread; otherwise it binds this
		// framebuffer, reads, and restores the previous binding.
		if (width <= 0 || height <= 0 || pixels == null) {
			LogDebug.e(TAG, "readPixels() error! width = " + width + ", height = " + height + ", pixels = " + pixels);
			return -1;
		}
		
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "readPixels() error! (getWorkThread() != Thread.currentThread())");
			return -1;
		}
		
		// 保存当前绑定的
		int currentFramebuffer = BaseGLUtils.getBindingFramebuffer();
		
		// 绑定本Framebuffer
		BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
		
		// 读取原始数据
		BaseGLUtils.readPixels(x, y, width, height, pixels);
		
		// 恢复原来的
		BaseGLUtils.bindFramebuffer(currentFramebuffer);
		
		return 0;
	}
	
	// package
	protected int setBoundSourceBaseSurface(SourceBaseSurface baseSurface) {
		// Binding null or rebinding the same surface succeeds; binding a second, different surface
		// fails with -1.
		if (baseSurface != null && mBoundSourceBaseSurface != null && baseSurface != mBoundSourceBaseSurface) {
			LogDebug.e(TAG, "setBoundSourceBaseSurface() error! (baseSurface != null && mBoundSourceBaseSurface != null && baseSurface != mBoundSourceBaseSurface)");
    		return -1;
		}
		
		mBoundSourceBaseSurface = baseSurface;
		
		return 0;
	}
	
	private void initGLResource() {
		mFramebufferCore.initGLResource();
	}
}
