/*
 * Lets an engine renderer draw into a SurfaceTexture-backed surface. When the texture is created,
 * it is wrapped in an MTSurfaceTextureEx and a render window is created or rebound. When the
 * texture is destroyed, the window is disabled and the wrapper released. Layers built on that
 * window are kept in a list, and release() destroys them before the window. Base-class callbacks
 * reach an inner listener that forwards them to the caller's listener, posted on the caller's
 * handler when one was given. Most public methods do nothing unless called on the thread
 * getWorkThread() returns.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.MotionEvent;

import com.welsatix.ogre.MTOgreGestureLayer;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

import org.cocos2dx.lib.MTMotionInfo;

public class EngineSurfaceTextureBaseSurface extends SurfaceTextureBaseSurface {
	/***************************属性定义*************************************/
	private static final String TAG = "BaseRender.EngineSurfaceTextureBaseSurface";
	/**
	 * Defaults used unless the constructor gets a positive width and a positive height.
	 */
	private static final int DEFAULT_OGRE_SURFACETEXTURE_WIDTH = 720;
	private static final int DEFAULT_OGRE_SURFACETEXTURE_HEIGHT = 1280;
	/**
	 * Fixed size, applied to the base surface and texture buffer on creation and passed as the
	 * second size in touch handling.
	 */
	private int mSurfaceTextureWidth = DEFAULT_OGRE_SURFACETEXTURE_WIDTH;
	private int mSurfaceTextureHeight = DEFAULT_OGRE_SURFACETEXTURE_HEIGHT;
	
	/**
	 * Caller's handler and listener; with a null handler, callbacks are forwarded directly on the
	 * thread that delivers them.
	 */
	private Handler mSurfaceTextureHandler;
	private SurfaceTextureBaseSurface.SurfaceTextureListener mSurfaceTextureListener;
	
	private MTSurfaceTextureEx mSurfaceTextureEx;
	private MTOgreRenderWindow mOgreRenderWindow;
	/**
	 * Layers created through this surface, touched only on the work thread and without locking.
	 */
	private ArrayList<MTOgreBaseLayer> mOgreLayerList = new ArrayList<MTOgreBaseLayer>();
	
	private BaseEngineRenderer mBaseEngineRenderer;

	public EngineSurfaceTextureBaseSurface(int width, int height, BaseEngineRenderer baseEngineRenderer) {
		super();
		// Both values must be positive, so (0, 1080) keeps both defaults and gives 720x1280, not
		// just the default width.
		if(width > 0 && height > 0) {
			mSurfaceTextureWidth = width;
			mSurfaceTextureHeight = height;
		}
		
		mBaseEngineRenderer = baseEngineRenderer;
	}
	/***************************方法重载*************************************/

	// The size is fixed at construction; resizing from outside is not supported.
	@Override
	public int setSurfaceSize(int width, int height) {
		return -1;
	}

	@Override
	public int init(Handler handler, SurfaceTextureBaseSurface.SurfaceTextureListener listener) {
		// A second init is refused once a work thread exists.
		if(getWorkThread() != null || mBaseEngineRenderer == null) {
			LogDebug.e(TAG, "init() error! (getWorkThread() != null || mBaseEngineRenderer == null)");
			return -1;
		} else {
			// Stored before super.init so the inner listener has a target to forward to.
			mSurfaceTextureHandler = handler;
			mSurfaceTextureListener = listener;
			
			// The base class gets the inner listener and no handler; the caller's pair is used
			// only for forwarding.
			if(super.init(null, new EngineSurfaceTextureListener()) < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	@Override
	public void release() {
		// Calls from any other thread are ignored without logging.
		if(getWorkThread() != Thread.currentThread()) {
			return;
		} else {
			super.release();
			
			mSurfaceTextureListener = null;
			mSurfaceTextureHandler = null;
			
			// Layers are destroyed before the render window they were created on, and taking index
			// 0 each pass empties the list.
			while(mOgreLayerList.size() > 0) {
				MTOgreBaseLayer layer = mOgreLayerList.remove(0);
				if(mBaseEngineRenderer != null) {
					mBaseEngineRenderer.destroyOgreBaseLayer(layer);
				}
			}
			
			if(mOgreRenderWindow != null) {
				if(mBaseEngineRenderer != null) {
					mBaseEngineRenderer.destroyRenderWindow(mOgreRenderWindow);
				}
				// The reference is cleared even without a renderer, so a later texture creation
				// builds a new window.
				mOgreRenderWindow = null;
			}
		}
	}
	
	public MTOgreBaseLayer createOgreBaseLayer(String userName, String fileName, MTOgreBaseListener baseListener) {
		if(getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "createOgreBaseLayer() error! (getWorkThread() != Thread.currentThread())");
			return null;
		} else {
			// A layer needs the render window, which exists only after the texture-created
			// callback has run.
			if(mBaseEngineRenderer == null || mOgreRenderWindow == null) {
				LogDebug.e(TAG, "createOgreBaseLayer() error! (mBaseEngineRenderer == null || mOgreRenderWindow == null)");
				return null;
			}
		
			MTOgreBaseLayer layer = mBaseEngineRenderer.createOgreBaseLayer(userName, fileName, mOgreRenderWindow, baseListener);
	
			if(layer == null) {
				return null;
			} else {
				// The back-reference is what destroyOgreBaseLayer checks for ownership.
				layer.setEngineSurfaceTextureBaseSurface(this);
				mOgreLayerList.add(layer);
				
				return layer;
			}
		}
	}
	
	public void destroyOgreBaseLayer(MTOgreBaseLayer layer) {
		if(getWorkThread() != Thread.currentThread()) {
			return;
		} else {
			// Layers from another surface, or already destroyed (back-reference null), are
			// ignored, so a second destroy does nothing.
			if(layer != null && layer.getEngineSurfaceTextureBaseSurface() == this) {
				layer.setEngineSurfaceTextureBaseSurface(null);
				mOgreLayerList.remove(layer);
				
				if(mBaseEngineRenderer != null) {
					mBaseEngineRenderer.destroyOgreBaseLayer(layer);
				}
			} else {
				return;
			}
		}
	}
	
	public int getLayersSize() {
        if(getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "addGestureResourceInfo() error! (getWorkThread() != Thread.currentThread() || layer == null)");
            // -1 marks a wrong-thread call, keeping it apart from an empty list, which returns 0.
            return -1;
        } else {
            return mOgreLayerList.size();
        }
	}
	
	public int addGestureResourceInfo(MTOgreBaseLayer layer, String resInfo) {
		if(getWorkThread() != Thread.currentThread() || layer == null) {
			LogDebug.e(TAG, "addGestureResourceInfo() error! (getWorkThread() != Thread.currentThread() || layer == null)");
			return -1;
		} else {
			// The layer must be an MTOgreGestureLayer or the cast throws; the result is
			// addResInfo's own return value.
			return ((MTOgreGestureLayer) layer).addResInfo(resInfo);
		}
	}
	
	/**
	 * No thread check here; the fixed texture size is passed along with the screen size.
	 */
	public boolean onTouchEvent(MotionEvent srcEvent, MTMotionInfo motionInfo, MTSize screenSize) {
		if(mBaseEngineRenderer != null) {
			return mBaseEngineRenderer.onTouchEvent(srcEvent, motionInfo, screenSize, new MTSize(mSurfaceTextureWidth, mSurfaceTextureHeight));
		}else {
			return false;
		}
	}
	
	private class EngineSurfaceTextureListener implements SurfaceTextureBaseSurface.SurfaceTextureListener {
		@Override
		public void onSurfaceTextureCreated(final SurfaceTexture surfaceTexture) {
			EngineSurfaceTextureBaseSurface.super.setSurfaceSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
			surfaceTexture.setDefaultBufferSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
			
			// A wrapper left from an earlier creation is released before being replaced.
			if(mSurfaceTextureEx != null) {
				mSurfaceTextureEx.release();
				mSurfaceTextureEx = null;
			}
			
			mSurfaceTextureEx = new MTSurfaceTextureEx(surfaceTexture);
			mSurfaceTextureEx.setDefaultBufferSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
			
			if(mBaseEngineRenderer != null) {
				// On re-creation the existing window is rebound to the new wrapper and re-enabled;
				// only the first creation builds one.
				if(mOgreRenderWindow != null) {
					mOgreRenderWindow.setSurfaceTexture(mSurfaceTextureEx);
					mBaseEngineRenderer.enableRenderWindow(mSurfaceTextureEx);
				} else {
					mOgreRenderWindow = mBaseEngineRenderer.createRenderWindow(mSurfaceTextureEx);
				}
			}
			
			// The caller is told only after the render window is ready.
			if(mSurfaceTextureListener != null) {
				if(mSurfaceTextureHandler != null) {
					// Captured in a final local so the posted runnable still runs after release()
					// clears the field.
					final SurfaceTextureBaseSurface.SurfaceTextureListener listener = mSurfaceTextureListener;
					
					mSurfaceTextureHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSurfaceTextureCreated(surfaceTexture);
						}						
					});
				} else {
					mSurfaceTextureListener.onSurfaceTextureCreated(surfaceTexture);
				}
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
			// The window is disabled before its wrapper is released.
			if(mSurfaceTextureEx != null) {
				if(mBaseEngineRenderer != null) {
					mBaseEngineRenderer.disableRenderWindow(mSurfaceTextureEx);
				}
				
				mSurfaceTextureEx.release();
				mSurfaceTextureEx = null;
			}
			
			// With an outer listener, releasing the texture is left to it.
			if(mSurfaceTextureListener != null) {
				if(mSurfaceTextureHandler != null) {
					final SurfaceTextureBaseSurface.SurfaceTextureListener listener = mSurfaceTextureListener;
					
					mSurfaceTextureHandler.post(new Runnable() {
						@Override
						public void run() {
							// The posted task releases the texture itself when the listener
							// returns true, since this method returns false.
							if(listener.onSurfaceTextureDestroyed(surfaceTexture)) {
								surfaceTexture.release();
							}
						}						
					});
				} else {
					if(mSurfaceTextureListener.onSurfaceTextureDestroyed(mSurfaceTexture)) {
						mSurfaceTexture.release();
					}
				}
				
				return false;
			} else {
				// With no outer listener, true hands release back to the base class.
				return true;
			}
		}

		@Override
		public void onSurfaceTextureUpdating(final SurfaceTexture surfaceTexture) {
			// Updates and frames are only forwarded; with no outer listener they are dropped.
			if(mSurfaceTextureListener != null) {
				if(mSurfaceTextureHandler != null) {
					final SurfaceTextureBaseSurface.SurfaceTextureListener listener = mSurfaceTextureListener;
					
					mSurfaceTextureHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSurfaceTextureUpdating(surfaceTexture);
						}						
					});
				} else {
					mSurfaceTextureListener.onSurfaceTextureUpdating(surfaceTexture);
				}
			}
		}

		@Override
		public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
			if(mSurfaceTextureListener != null) {
				if(mSurfaceTextureHandler != null) {
					final SurfaceTextureBaseSurface.SurfaceTextureListener listener = mSurfaceTextureListener;
					
					mSurfaceTextureHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFrameAvailable(surfaceTexture);
						}						
					});
				} else {
					mSurfaceTextureListener.onFrameAvailable(surfaceTexture);
				}
			}
		}
	}
}
