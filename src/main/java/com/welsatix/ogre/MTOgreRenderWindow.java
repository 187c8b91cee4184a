/*
 * Holds the size, a window id and an optional Surface for one render target. The id comes from
 * MTOgreRender.getRenderWindowIndex at construction. A Surface is built from a SurfaceTexture
 * after the texture's default buffer size is set to the window's width and height. Both setters
 * release any current Surface before building a new one, so at most one Surface is held at a time.
 */
package com.welsatix.ogre;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.welsatix.utils.MTLog;
import com.welsatix.view.MTSurfaceTextureEx;

@SuppressLint("NewApi")
public class MTOgreRenderWindow {
	
	private final static String TAG = "MTRenderWindow";
	private SurfaceTexture  mSurfaceTexture = null;
	private Surface         mSurface = null;
	
	 private int             mWidth;    
	 private int             mHeight;      
	 private int             mWindowId;    
	 
	 public MTOgreRenderWindow(int width, int height) {
	     mWindowId = MTOgreRender.getRenderWindowIndex();	     
		 mWidth = width;
		 mHeight = height;			 
	 }
	 
	 public MTOgreRenderWindow(int width, int height, SurfaceTexture surfaceTexture) {
	     mWindowId = MTOgreRender.getRenderWindowIndex();	     
		 mWidth = width;
		 mHeight = height;	 
		 if ( surfaceTexture != null ) {
			 mSurfaceTexture = surfaceTexture;	
			 mSurface = creatSurface(mSurfaceTexture);
		 }
	 }
	 
	 public void release() {
	     if (mSurface != null) {
	         mSurface.release();
	         mSurface = null;
	     }
	     
	     // Only the Surface is released. The SurfaceTexture reference is simply dropped.
	     mSurfaceTexture = null;
	 }
	 
	 public int getWidth() {
		 return mWidth;
	 }
	 
	 public int getHeight() {
		 return mHeight;
	 }
	 
	 public int getWindowId() {
	     return mWindowId;
	 }
	 	 
	 public Surface getSurface() {
		 return mSurface;
	 }
	 
	 public SurfaceTexture  getSurfaceTexture() {
		 return mSurfaceTexture;
	 }
	 
	 /**
	  * Passing null leaves the window with neither a texture nor a Surface.
	  */
	 public void setSurfaceTexture(SurfaceTexture surface) {
		 
         if (mSurface != null) {
             mSurface.release();
             mSurface = null;
         }
         
		 mSurfaceTexture = null;		 
		 if ( surface != null ) {
			 mSurfaceTexture = surface;	 
			 mSurface = creatSurface(mSurfaceTexture);
		 }
	 }
	 
	 public void setSurfaceTexture(MTSurfaceTextureEx surface) {
	     
         if (mSurface != null) {
             mSurface.release();
             mSurface = null;
         }
         
         mSurfaceTexture = null;
        // Both the wrapper and its inner texture must be non-null, or the window ends up with no
        // Surface.
        if ((surface != null) && (surface.getSurfaceTexture() != null)) {
            mSurfaceTexture = surface.getSurfaceTexture();
            mSurface = creatSurface(mSurfaceTexture);
        }
    }
	 
	 private Surface creatSurface(SurfaceTexture surfaceTexture) {
		 if ( surfaceTexture == null ) {
			 MTLog.e(TAG, "creatSurface aready surface texture" );
			 return null;
		 }
		 // Width and height are fixed at construction, so every Surface built here uses that
		 // buffer size.
		 surfaceTexture.setDefaultBufferSize(mWidth, mHeight);
		 return new Surface(surfaceTexture);		 
	 }
}
