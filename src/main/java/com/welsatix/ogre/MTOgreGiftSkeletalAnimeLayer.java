/*
 * Skeletal-animation gift layer that connects Java calls to native code through the MTOgreRender
 * task runners. init, selectTrack and doSettings each hand a single native call to runAsyncTask
 * and return 0 at once, and stop runs nativeDone through runSyncTask. All four return -21 when the
 * layer has no render. Failures from init and selectTrack go to the listener as notify id 4096,
 * while doSettings and stop failures are only logged. Native callbacks come back through
 * onNativeNotify and onNativeRequireMessage and are relayed to the base layer's listener.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;

public class MTOgreGiftSkeletalAnimeLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
	private static final String TAG = "MTOgreGiftSkeletalAnimelJavaLayer";

	public static final int MT_OGRE_SKELETALANIME_NOTIFY_INIT 		= 16529;
	public static final int MT_OGRE_SKELETALANIME_NOTIFY_DONE 		= 16530;
	public static final int MT_OGRE_SKELETALANIME_NOTIFY_READY 		= 16531;
	public static final int MT_OGRE_SKELETALANIME_NOTIFY_STOP 		= 16532;
	public static final int MT_OGRE_SKELETALANIME_NOTIFY_ADDONE 		= 16533;
	public static final int MT_OGRE_SKELETALANIME_NOTIFY_TIPINFO 		= 16534;

	public MTOgreGiftSkeletalAnimeLayer(MTOgreRender render) {
		super(render);
	}
	@Override
	public int init(String info, final MTOgreRenderWindow window, MTOgreBaseListener listener) {
		MTLog.i(TAG, "init entry");
		if (m_OgreRender == null)
			return -21;
		super.init(info, window, listener);
		// Final local read on the caller's thread so the Runnable can capture it.
		final int wndId = window.getWindowId();
		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = vmNativeInit(m_LayerId, m_InitInfo, MTOgreGiftSkeletalAnimeLayer.this, wndId);
				if (ret != 0)
					onNotifyError(ret);
			}
		});
		return 0;
	}

	/**
	 * style and idx are passed to nativeSelectTrack with no range check on the Java side.
	 */
	public int selectTrack(final int style, final int idx) {
		MTLog.i(TAG, "selectTrack style " + style + " idx " + idx);
		if (m_OgreRender == null)
			return -21;
		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				int iRet=vmNativeSelectTrack(style, idx);
				if (iRet != 0) {
					MTLog.e(TAG, "SelectTrack error!");
					// A failed track selection is both logged and reported to the listener as id
					// 4096.
					onNotifyError(iRet);
				}	
			}
		});
		return 0;
	}

	@Override
	public int stop() {
		MTLog.i(TAG, "stop entry");
		if (m_OgreRender == null)
			return -21;
		super.stop();
		m_OgreRender.runSyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = vmNativeDone();
				if (ret != 0)
					MTLog.e(TAG, "stop err:" + ret);
			}
		});
		return 0;
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public int onNativeNotify(int id, int value, String desc) {
		MTLog.i(TAG, "native notify id:" + id + ", value:" + value + ", desc:" + desc);
		// The listener's return value is ignored, and native always receives 0.
		if (m_Listener != null) {
			m_Listener.onNotify(id, value, desc);
		}
		return 0;
	}

	@Override
	public int doSettings(final String info) {
		MTLog.i(TAG, "setLayerInfo entry");
		if (m_OgreRender == null)
			return -21;
		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = vmNativeDoSettings(info);
				// Only logged; the listener is not told about settings failures.
				if (ret != 0)
					MTLog.e(TAG, "stop err:" + ret);
			}
		});
		return 0;
	}

	@Override
	public String onNativeRequireMessage(String message, int flags) {
		MTLog.i(TAG, "onNativeRequireMessage:" + message + ", flags:" + flags);
		// An empty string goes back to native when no listener is attached.
		String res = "";
		if (m_Listener != null)
			res = m_Listener.onRequireMessage(message, flags);
		return res;
	}

	private int onNotifyError(int value) {
		return onNotifyError(value, "");
	}

	private int onNotifyError(int value, String desc) {
		MTLog.e(TAG, "notify error, value:" + value + ", desc:" + desc);
		int ret = 0;
		if (m_Listener != null) {
			ret = m_Listener.onNotify(4096, value, desc);
		}
		return ret;
	}

	public int vmNativeInit(int id, String info, MTOgreNativeListener listener, int wndId) {
		return nativeInit(this, id, info, listener, wndId);
	}

	public int vmNativeDone() {
		return nativeDone(this);
	}
	
	public int vmNativeSelectTrack(int style, int idx){
		return nativeSelectTrack(this, style, idx);
	}

	public int vmNativeDoSettings(String info) {
		return nativeDoSettings(this, info);
	}

	public static native int nativeInit(MTOgreGiftSkeletalAnimeLayer obj, int layerId, String info, MTOgreNativeListener listener, int wndId);
	public static native int nativeDone(MTOgreGiftSkeletalAnimeLayer obj);
	public static native int nativeDoSettings(MTOgreGiftSkeletalAnimeLayer obj, String info);
	public static native int nativeSelectTrack(MTOgreGiftSkeletalAnimeLayer layer, int style, int idx);
}
