/*
 * Java entry point to the native engine. A static block loads the RenderEngine library, and each
 * method calls a static native directly on the caller's thread, with no task queue. init gives
 * native code the resource directory, the asset manager, the first window's surface and id, the
 * model-bundle flag, and this object as the callback target. Native callbacks go to the listener
 * stored by init.
 */
package com.welsatix.ogre;

import android.content.res.AssetManager;
import android.view.Surface;

import com.welsatix.base.MTWeakRef;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;

public class MTOgreEngine implements MTOgreNativeListener{
	private static final String TAG = "MTOgreEngine";

	private MTOgreBaseListener m_Listener;
	/**
	 * Held through MTWeakRef; it is only written in init.
	 */
	private MTWeakRef<AssetManager> mWeakAssetManager;

  	static {
		try {
			// Runs once when the class is initialized, before any native method here is called.
			System.loadLibrary("RenderEngine");
		}
		catch (Exception e) {
			MTLog.e(TAG, "loadLibrary failed");
		}
	}

	public void release() {
		// do nothing now
	}

	public int init(String resDir, AssetManager assetManager, MTOgreRenderWindow window, MTOgreBaseListener listener, boolean isModelBundle) {
		mWeakAssetManager = new MTWeakRef<AssetManager>(assetManager);
		// The listener is set before nativeInit, so a notification raised during native init
		// already finds it.
		m_Listener = listener;
		return nativeInit(resDir, assetManager, window.getSurface(), window.getWindowId(), this, isModelBundle);
	}

	public int done() {
		return nativeDone();
	}

	public int createRenderWindow(MTOgreRenderWindow newWindow) {
		return nativeCreateRenderWindow(newWindow.getSurface(), newWindow.getWindowId());
	}

	public int resetRenderWindow(MTOgreRenderWindow newWindow) {
		return nativeResetRenderWindow(newWindow.getSurface(), newWindow.getWindowId());
	}

	public int disableRenderWindow(MTOgreRenderWindow oldWindow) {
		// Disable passes only the window id, while create, reset and destroy also pass the
		// surface.
		return nativeDisableRenderWindow(oldWindow.getWindowId());
	}

	public int destroyRenderWindow(MTOgreRenderWindow oldWindow) {
		return nativeDestroyRenderWindow(oldWindow.getSurface(), oldWindow.getWindowId());
	}

	public int renderOneFrame(final long timeMs) {
		// timeMs is passed straight to the native frame call on the caller's thread.
		return nativeRenderOneFrame(timeMs);
	}

	public int pause() {
		return nativePause();
	}

	public int resume() {
		return nativeResume();
	}

    public static String getVersion() {
		return nativeVersion();
    }

	@Override
	public int onNativeNotify(int id, int value, String desc) {
		MTLog.i(TAG, "onNativeNotify id:" + id + ", value:" + value + ", desc:" + desc);
		// Ids are forwarded unchanged and dropped when no listener is set.
		if(m_Listener != null)
			m_Listener.onNotify(id, value, desc);
 		return 0;
	}

	@Override
	public String onNativeRequireMessage(String msg, int flag) {
		// With no listener, native code gets an empty string.
		if(m_Listener != null) {
			return m_Listener.onRequireMessage(msg, flag);
		}
		return "";
	}

	private int onNotifyError(int value, String desc) {
		MTLog.e(TAG, "notify error, value:" + value + ", desc:" + desc);
		if (m_Listener != null) {
			// Uses id 4096 with the value passed in, like the layer classes' error helpers.
			return m_Listener.onNotify(4096, value, desc);
		}
		return 0;
	}

	/*******************  JNI Begin	 **************************/

	// Android jni
	public native static int nativeInit(String path, AssetManager assetManager, Surface surface, int id, MTOgreNativeListener l, boolean isModelBundle);
	public native static int nativeDone();
	public native static int nativeCreateRenderWindow(Surface surface, int id);
	public native static int nativeDestroyRenderWindow(Surface surface, int id);
	public native static int nativeDisableRenderWindow(int id);
	public native static int nativeResetRenderWindow(Surface surface, int id) ;
	public native static int nativeRenderOneFrame(long id);
	public native static int nativePause();
	public native static int nativeResume();
	public native static String nativeVersion();
	public native static int handleActionMove(int action, int [] id, float [] x, float [] y);
	public native static int handleAction(int action, int id, float x, float y);

	// Android jni
	/*******************  JNI End	 **************************/

}
