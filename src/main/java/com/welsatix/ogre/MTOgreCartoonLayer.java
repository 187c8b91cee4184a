/*
 * Drives a native cartoon rendering layer from Java: most public calls log, some check the
 * inherited renderer, and then wrap the matching native call in a Runnable given to the renderer's
 * runAsyncTask or runSyncTask. The vm* methods pass this layer into static native functions. The
 * native side reports back through onNativeNotify and onNativeRequireMessage, which forward to the
 * inherited listener. Asynchronous calls return 0 before the native result exists, so init,
 * command, seekStoryUnit and setAnimoji send failures to the listener as id 4096. The other native
 * calls only log their failures.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.edit.EDIdArrayInfo;
import com.welsatix.ogre.edit.SEStoryUnitSeekInfo;
import com.welsatix.utils.MTLog;

import java.util.List;

 /**
  * Implements MTOgreNativeListener so that the instance itself can be handed to native init as the
  * callback target.
  */
 public class MTOgreCartoonLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
	private static final String TAG = "MTOgreCartoonLayerJavaLayer";
	/**
	 * Consecutive ids from 0x40c1 to 0x40cc that listeners can compare against; this class never
	 * tests them and passes every id on unchanged in onNativeNotify.
	 */
	public static final int MT_OGRE_CARTOON_NOTIFY_INIT = 0x40c1;
	public static final int MT_OGRE_CARTOON_NOTIFY_DONE = 0x40c2;
	public static final int MT_OGRE_CARTOON_NOTIFY_READY = 0x40c3;
	public static final int MT_OGRE_CARTOON_NOTIFY_STOP = 0x40c4;
	public static final int MT_OGRE_CARTOON_NOTIFY_ADDONE = 0x40c5;
	public static final int MT_OGRE_CARTOON_NOTIFY_TIPINFO = 0x40c6;
	public static final int MT_OGRE_CARTOON_NOTIFY_RAYHITS = 0x40c7;
	public static final int MT_OGRE_CARTOON_NOTIFY_ACTION_EOF = 0x40c8;

	public static final int MT_OGRE_CARTOON_NOTIFY_STORYSTART = 0x40c9;
	public static final int MT_OGRE_CARTOON_NOTIFY_STORYEND = 0x40ca;

	public static final int MT_OGRE_CARTOON_NOTIFY_STORYTAG_START = 0x40cb;
	public static final int MT_OGRE_CARTOON_NOTIFY_STORYTAG_END = 0x40cc;

	/**
	 * Animoji state written on the renderer's side by setAnimoji and isAnimoji, and returned by
	 * isAnimoji once its runSyncTask call returns.
	 */
	private boolean m_IsAnimoji = false;

	public MTOgreCartoonLayer(MTOgreRender w) {
		super(w);
	 }
	public int init(String info, MTOgreRenderWindow wnd, MTOgreBaseListener listener) {
		MTLog.i(TAG, "init entry");

		// A null inherited renderer returns -21 before the base init or any native call runs.
		if(m_OgreRender == null)
			return -21;

		// do parent init
		super.init(info, wnd, listener);

		// The window id is read on the calling thread and kept in a final local so that the
		// Runnable can use it later.
		final int wndId = wnd.getWindowId();
		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				// Native init gets this layer as its listener, so its callbacks land in
				// onNativeNotify and onNativeRequireMessage; the inherited m_LayerId and
				// m_InitInfo are read when the task runs, after super.init.
				int ret = vmNativeInit(m_LayerId, m_InitInfo, MTOgreCartoonLayer.this, wndId);
				if (ret != 0) {
					onNotifyError(ret);
				}
			}
		});

		// 0 only means the task was passed to runAsyncTask; a native failure arrives later through
		// onNotifyError.
		return 0;
	}

	/**
	 * command cartoon render layer
	 * 
	 * @param name
	 *            role name
	 * @param id
	 *            command id
	 * @param json
	 *            command do info, json format
	 */
	public int command(final String name, final int id, final String json) {
		return command(name, id, "", json);
	}

	/**
	 * Uses an empty path, like the three-argument command.
	 */
	public int commandSet(String name, int id, List<String> idInfo) {
		return commandSet(name, id, "", idInfo);
	}

	public int commandSet(String name, int id, String path, List<String> idInfo) {
		// The list becomes the id array of a new EDIdArrayInfo, and serialInfo turns it into the
		// json string that command forwards unchanged.
		EDIdArrayInfo info = new EDIdArrayInfo();
		info.setIdArray(idInfo);
		return command(name, id, path, EDIdArrayInfo.serialInfo(info));
	}

    public int seekStoryUnit(final int segIdx){
        MTLog.i(TAG, "seekStoryUnit " + segIdx);
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // The seek request is built and serialized inside the task, so segIdx is captured
                // as final and the json is produced on the renderer's side.
                SEStoryUnitSeekInfo info = new SEStoryUnitSeekInfo();
                info.setSeekSegIdx(segIdx);
				String json = SEStoryUnitSeekInfo.serialInfo(info);
                MTLog.i(TAG, "SE_COMMAND_STORYUNIT_SEEK json: " + json);
                // Uses an empty name and path rather than a caller's role, and the json carries
                // only the segment index.
                int ret = vmNativeCommand("", 0x800, "", json);//SE_COMMAND_STORYUNIT_SEEK
                if(ret != 0) {
                    MTLog.e(TAG, "command error!");
                    onNotifyError(ret);
                }
            }
        });
        return 0;
    }

	public int command(final String name, final int id, final String path, final String json) {
		// The json is logged before queuing; the caller always gets 0, and a nonzero native result
		// is reported as id 4096.
		MTLog.i(TAG, "name " + name + " command id " + id + " commandJson " + json);
		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = vmNativeCommand(name, id, path, json);
				if(ret != 0) {
					MTLog.e(TAG, "command error!");
					onNotifyError(ret);
				}
			}
		});
		return 0;
	}

	/**
	 * Unlike command, a native failure here is only logged and never reaches the listener.
	 */
	public int thumbnail(final String info) {
		MTLog.i(TAG, "thumbnail entry");

		if(m_OgreRender == null)
			return -21;

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = vmThumbnail(info);
				if(ret != 0) {
					MTLog.e(TAG, "stop err:" + ret);
				}
			}
		});

		return 0;
	}

	public int setAnimoji(final String name, final boolean enable) {
		MTLog.i(TAG, "setAnimoji name " + name + " enable " + enable);
		
		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = vmSetAnimoji(name, enable);
			 	if(ret != 0) {
					MTLog.e(TAG, "setAnimoji error!");
					onNotifyError(ret);
				}
				// Assigned after the error check, so the flag takes the requested value even when
				// ret is nonzero; isAnimoji later overwrites it with the native answer.
				m_IsAnimoji = enable;
			}
		});

		return 0;
	}

	public boolean isAnimoji(final String name) {
		MTLog.i(TAG, "isAnimoji name: "+ name);
		// Uses runSyncTask rather than runAsyncTask so that the value read on the return line
		// comes from this native query; a Runnable cannot return a value, so the answer passes
		// through the field.
		m_OgreRender.runSyncTask(new Runnable() {
			@Override
			public void run() {
				m_IsAnimoji = vmIsAnimoji(name);
			}
		});
		return m_IsAnimoji;
	}

	public int loadOverlay(final String jOverlayRc, final String jbasePath, final String jparseTab, final String jConfigPath){
		MTLog.i(TAG, "loadOverlay entry");

		if(m_OgreRender == null)
			return -21;

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				// The four strings reach the native loader unchanged; failures are logged only.
				int  ret = vmLoadOverlay(jOverlayRc, jbasePath, jparseTab, jConfigPath);
				if(ret != 0) {
					MTLog.e(TAG, "loadOverlay err:" + ret);
				}
			}
		});

		return 0;
	}

	public int unloadOverlay(){
		MTLog.i(TAG, "unloadOverlay entry");

		if(m_OgreRender == null)
			return -21;

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				int  ret = vmUnLoadOverlay();
				if(ret != 0) {
					MTLog.e(TAG, "loadOverlay err:" + ret);
				}
			}
		});

		return 0;
	}


	public int stop() {
		MTLog.i(TAG, "stop entry");

		if(m_OgreRender == null)
			return -21;

		// The base stop runs first; the native done call then goes through runSyncTask, unlike the
		// other calls, and its error is only logged while stop still returns 0.
		super.stop();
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

	public void release() {
		// Adds nothing to the base release; in this class the native done call is made only in
		// stop.
		super.release();
	}

	public int onNativeNotify(int id, int value, String desc) {
		// Every id from native code is forwarded unchanged, and it is dropped when no listener is
		// set; the listener's result is ignored and 0 is returned.
		MTLog.i(TAG, "native notify id:" + id + ", value:" + value + ", desc:" + desc);
		if(m_Listener != null)
			m_Listener.onNotify(id, value, desc);
		return 0;
	}

	public int doSettings(final String info) {
		MTLog.i(TAG, "setLayerInfo entry");

		if(m_OgreRender == null)
			return -21;

		m_OgreRender.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				// Passes the settings string through on the asynchronous path; failures are logged
				// only.
				int ret = vmNativeDoSettings(info);
				if(ret != 0) {
					MTLog.e(TAG, "stop err:" + ret);
				}
			}
		});

		return 0;
	}

	public String onNativeRequireMessage(String msg, int flag) {
		MTLog.i(TAG, "onNativeRequireMessage:" + msg + ", flags:" + flag);
		// Lets native code ask the listener for a string; with no listener the answer is an empty
		// string.
		if(m_Listener != null) {
			return m_Listener.onRequireMessage(msg, flag);
		}

		return "";
	}

	private int onNotifyError(int value) {
		return onNotifyError(value, "");
	}
	
	/**
	 * Sends the native return code as value under notification id 4096, and returns the listener's
	 * result, or 0 when there is none.
	 */
	private int onNotifyError(int value, String desc) {
		MTLog.e(TAG, "notify error, value:" + value + ", desc:" + desc);
		if (m_Listener != null) {
			return m_Listener.onNotify(4096, value, desc);
		}
		return 0;
	}

	private static int protoTestInt(int length){
		return 0; 
	}
	public static byte[] protoTest(int length){
		return null;
	}

	// Android jni
	public native static int nativeInit(MTOgreCartoonLayer t, int id, String info, MTOgreNativeListener listener, int window);
	public native static int nativeDone(MTOgreCartoonLayer t);
	public native static int nativeCommand(MTOgreCartoonLayer t, final String name, final int id, String path, final String json);
	public native static int nativeDoSettings(MTOgreCartoonLayer t, String info);
	public native static int nativeThumbnail(MTOgreCartoonLayer t, String info);
	public native static int nativeSetAnimoji(MTOgreCartoonLayer t, String name, boolean enable);
	public native static boolean nativeIsAnimoji(MTOgreCartoonLayer t, String name);
	public native static int nativeLoadOverlay(MTOgreCartoonLayer t, String jOverlayRc, String jbasePath, String jparseTab, String jConfigPath);
	public native static int nativeUnLoadOverlay(MTOgreCartoonLayer t);
	// Android jni

	// quick jni
	public int vmNativeInit(int id, String info, MTOgreNativeListener listener, int window){
 		// Each vm* wrapper calls the static native for the same operation with this as the layer
 		// argument.
 		return nativeInit(this, id, info, listener, window); 
	}
	public int vmNativeDone(){
		return nativeDone(this);
	}
	public int vmNativeCommand(String name, int id, String path, String json){
		return nativeCommand(this, name, id, path, json); 
	}

	public int vmNativeDoSettings(String info){
		return nativeDoSettings(this, info); 
	}

	public int vmThumbnail(String info){
		return nativeThumbnail(this, info);
	}

	public int vmSetAnimoji(String name, boolean enable){
		return nativeSetAnimoji(this, name, enable); 
	}

	public boolean vmIsAnimoji(String name){
		return nativeIsAnimoji(this, name); 
	}

	public int vmLoadOverlay(String jOverlayRc, String jbasePath, String jparseTab, String jConfigPath){
		return nativeLoadOverlay(this, jOverlayRc, jbasePath, jparseTab, jConfigPath);
	}

	public int vmUnLoadOverlay(){
		return nativeUnLoadOverlay(this);
	}
	// quick jni

}
