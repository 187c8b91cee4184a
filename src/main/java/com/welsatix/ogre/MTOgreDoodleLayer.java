/*
 * Drives a native doodle layer in the same way as the cartoon layer: after the renderer check,
 * public calls queue the native call through runAsyncTask, except stop, which uses runSyncTask.
 * Resource info arrives as a holder, as a single MTResourceInfo or as a serialized string. The
 * first two forms are recorded in m_ResHolder and then serialized into the string form, which is
 * the only one that reaches native code. Native callbacks go to the inherited listener, and
 * failures of init, addResInfo, cancel and cancelAll reach it as id 4096.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTResourceInfo;
import com.welsatix.ogre.base.MTResourceInfoHolder;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTOgreDoodleLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
	private static final String TAG = "MTOgreDoodleLayer";

	/**
	 * Listeners compare reported ids with these; note that DONE is 0x4034 while READY and STOP are
	 * 0x4032 and 0x4033.
	 */
	public static final int MT_OGRE_DOODLE_NOTIFY_INIT = 0x4031;
	public static final int MT_OGRE_DOODLE_NOTIFY_DONE = 0x4034;
	public static final int MT_OGRE_DOODLE_NOTIFY_READY = 0x4032;
	public static final int MT_OGRE_DOODLE_NOTIFY_STOP = 0x4033;
	public static final int MT_OGRE_DOODLE_NOTIFY_ADDONE = 0x4035;
	public static final int MT_OGRE_DOODLE_NOTIFY_TIPINFO = 0x4036;

	/**
	 * Java-side record of the resource infos passed to the holder overload, via set, and the
	 * single-info overload, via addResInfo; the string overload leaves it untouched.
	 */
	private MTResourceInfoHolder m_ResHolder = new MTResourceInfoHolder();
	
	public MTOgreDoodleLayer(MTOgreRender w) {
		super(w);
	}

	@Override
	public int init(String info, MTOgreRenderWindow wnd, MTOgreBaseListener listener) {
		MTLog.i(TAG, "init entry");

		if(m_OgreRender == null)
			return -21;

		// do parent init
		super.init(info, wnd, listener);
		// Captured before queuing so that the task can use it later.
		final int wndId = wnd.getWindowId();

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				// The layer is its own native listener, so callbacks come back through
				// onNativeNotify and onNativeRequireMessage.
				int ret = vmNativeInit(m_LayerId, m_InitInfo, MTOgreDoodleLayer.this, wndId);
				if (ret != 0) {
					onNotifyError(ret);
				}
			}
		});

		return 0;
	}

	@Override
	public int stop() {
		MTLog.i(TAG, "stop entry");

		if(m_OgreRender == null)
			return -21;

		super.stop();
		// Synchronous, unlike the other calls here; a native error is only logged and stop still
		// returns 0.
		m_OgreRender.runSyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = vmNativeDone();
				if(ret != 0) {
					MTLog.e(TAG, "stop err:" + ret);
				}
			}
		});

		return 0;
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public int doSettings(final String info) {
		MTLog.i(TAG, "setLayerInfo entry");

		if(m_OgreRender == null)
			return -21;

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				// Settings failures are logged only and never reach the listener.
				int ret = vmNativeDoSettings(info);
				if(ret != 0)
					MTLog.e(TAG, "stop err:" + ret);
			}
		});

		return 0;
	}
	
	public int addResInfo(MTResourceInfoHolder info){
		MTLog.i(TAG, "addResInfos entry");
		// A null holder or renderer returns -21 before m_ResHolder changes.
		if(m_OgreRender == null || info == null)
			return -21;
		
		m_ResHolder.set(info);
		// The string overload does the validation and queuing.
		return addResInfo(MTResourceInfoHolder.serialInfo(info));
	}
	
	public int addResInfo(MTResourceInfo info) {
		MTLog.i(TAG, "addResInfo entry");
		if(m_OgreRender == null || info == null)
			return -21;

		m_ResHolder.addResInfo(info);
		// Only the new entry is serialized, in a one-item holder, so native code gets just this
		// info while m_ResHolder keeps the running set.
		MTResourceInfoHolder singleHolder = new MTResourceInfoHolder();
		singleHolder.addResInfo(info);
		return addResInfo(MTResourceInfoHolder.serialInfo(singleHolder));
	}

	public int addResInfo(final String serialInfo) {
		MTLog.i(TAG, "addResInfo entry, info:" + serialInfo);
		// A string rejected by MTUtils.isValidString returns -21 before anything is queued.
		if(m_OgreRender == null || !MTUtils.isValidString(serialInfo))
			return -21;

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				final int ret = vmNativeAddResInfo(serialInfo);
				if (ret != 0) {
					onNotifyError(ret);
				}
			}
		});
		// Logged once the task is handed to runAsyncTask, not when native code has handled it.
		MTLog.i(TAG, "addResInfo end");
		return 0;
	}

	public int cancelAll() {
		MTLog.i(TAG, "cancelAll entry");

		if(m_OgreRender == null)
			return -21;

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				final int ret = vmNativeCancelAll();
				if (ret != 0) {
					onNotifyError(ret);
				}
			}
		});

		return 0;
	}

	public int cancel() {
		MTLog.i(TAG, "cancel entry");

		if(m_OgreRender == null)
			return -21;

		// Same shape as cancelAll; only the native entry differs.
		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				final int ret = vmNativeCancel();
				if (ret != 0) {
					onNotifyError(ret);
				}
			}
		});

		return 0;
	}

	@Override
	public int onNativeNotify(int id, int value, String desc) {
		MTLog.i(TAG, "onNativeNotify id:" + id + ", value:" + value + ", desc:" + desc);
		// Ids pass through unchanged and are dropped without a listener.
		if(m_Listener != null)
			m_Listener.onNotify(id, value, desc);
		return 0;
	}

	@Override
	public String onNativeRequireMessage(String msg, int flag) {
		MTLog.i(TAG, "onNativeRequireMessage:" + msg + ", flags:" + flag);
		if(m_Listener != null) {
			return m_Listener.onRequireMessage(msg, flag);
		}

		return "";
	}

	private int onNotifyError(int value) {
		return onNotifyError(value, "");
	}

	private int onNotifyError(int value, String desc) {
		MTLog.e(TAG, "notify error, value:" + value + ", desc:" + desc);
		// The native return code goes out as value under id 4096; the listener's result is
		// returned, or 0 when there is no listener.
		if(m_Listener != null)
			return m_Listener.onNotify(4096, value, desc);
		return 0;
	}

	/*******************  JNI Begin	 **************************/

	// Android jni
	public native static int nativeInit(MTOgreDoodleLayer t, int id, String info, MTOgreNativeListener listener, int window);
	public native static int nativeDone(MTOgreDoodleLayer t);
	public native static int nativeDoSettings(MTOgreDoodleLayer t, String info);
	public native static int nativeAddResInfo(MTOgreDoodleLayer t, String serialInfo);
	public native static int nativeCancelAll(MTOgreDoodleLayer t);
	public native static int nativeCancel(MTOgreDoodleLayer t);
	// Android jni

	// quick jni
	public int vmNativeInit(int id, String info, MTOgreNativeListener listener, int window) {
		// The wrappers pass this as the layer argument of the static natives.
		return nativeInit(this, id, info, listener, window);
	}

	public int vmNativeDone() {
		return nativeDone(this);
	}

	public int vmNativeDoSettings(String info) {
		return nativeDoSettings(this, info);
	}

	public int vmNativeAddResInfo(String info) {
		return nativeAddResInfo(this, info);
	}
	
	public int vmNativeCancelAll() {
		return nativeCancelAll(this);
	}
	
	public int vmNativeCancel() {
		return nativeCancel(this);
	}
	// quick jni
	
	/*******************  JNI End	 **************************/
}
