/*
 * Connects a native-backed layer to the render object: init runs the base setup, then queues
 * nativeInit on the render's async runner with this object as the native listener. stop runs the
 * base stop and then hands nativeDone to runSyncTask. Native code calls back through
 * onNativeNotify and onNativeRequireMessage, and both forward to m_Listener. An init failure has
 * no caller left to return to, so it reaches the listener as notification 4096.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;

public class MTOgrePhysicLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
	private final static String TAG="MTOgrePhysicLayer";
	// 通知消息类型
	public final static int  MT_OGRE_PHYSIC_NOTIFY_INIT           = 16497; // 初始化，
	public final static int  MT_OGRE_PHYSIC_NOTIFY_DONE           = 16498; // 停止完成 0: 正常停止 else: 停止错误，arg2为错误码
	public final static int  MT_OGRE_PHYSIC_NOTIFY_READY 		  = 16499; // 加载完成 0: 成功 else: 加载错误，arg2为错误码
	public final static int  MT_OGRE_PHYSIC_NOTIFY_ADDONE 		  = 16500; // 加条目 0:成功 else:错误，arg2为错误码
	public final static int  MT_OGRE_PHYSIC_NOTIFY_TIPINFO		  = 16501; // 提示信息 pszObjInfo: TIP
    public MTOgrePhysicLayer(MTOgreRender ogreRender) {
        super(ogreRender);
    }
	//============================================ Public: API ============================================
    //初始化物理层，strParam为初始化数据，initParam为当前物理层的回调；原生初始化在渲染线程异步执行
    @Override
    public int init(String strParam, MTOgreRenderWindow renderWnd, MTOgreBaseListener initParam) {
        MTLog.i(TAG, "init entry");
        // Returns before the base init runs, so a layer without a render object is left
        // uninitialised.
        if (m_OgreRender == null) return -21;
        
        super.init(strParam, renderWnd, initParam);
        // The window id is read on the calling thread and captured for the task. A null renderWnd
        // throws here after the base init has already run.
        final int wndId = renderWnd.getWindowId(); 
        m_OgreRender.runAsyncTask(new Runnable() {
			@Override public void run() {
				// The 0 returned by init only means the task was queued. The native result comes
				// later, so a nonzero code goes to the listener instead of the caller.
				int errno=vmNativeInit(m_LayerId, m_InitInfo, MTOgrePhysicLayer.this, wndId);
				if(errno != 0) {
					onNotifyError(errno);
				}
			}       	
        });
        
        return 0;
    }
	//停止物理层
    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (m_OgreRender == null) return -21;

        super.stop();
        m_OgreRender.runSyncTask(new Runnable() {
			@Override public void run() {
				int errno=vmNativeDone();
				// A native stop failure is only logged, and stop still returns 0.
				if(errno!= 0) {
					MTLog.e(TAG, "stop err:"+errno);
				}
			}       	
        });
        
        return 0;
    }
    
	//释放物理层数据
	@Override
	public void release() {
		super.release();
    }

    //============================================ Event ============================================
	@Override
	public int onNativeNotify(int state, int value, String objInfo) {
		MTLog.i(TAG, "native notify id:"+state+", value:"+value+", desc:"+objInfo);
		// Ids and values pass through unchanged. Without a listener the notification is only
		// logged, and native code always receives 0.
		if (m_Listener != null) m_Listener.onNotify(state, value, objInfo);
		
		return 0;
	}
	@Override
	public String onNativeRequireMessage(String desc, int flags) {
		MTLog.i(TAG, "onNativeRequireMessage:"+desc+", flags:"+flags);
		// Native code gets an empty string when no listener is set.
		return m_Listener != null ? m_Listener.onRequireMessage(desc, flags) : "";
	}
	//================================= Private: internal function ===================================
	private int onNotifyError(int value) {
		return onNotifyError(value, "");
	}
	private int onNotifyError(int value, String desc){
		MTLog.e(TAG, "notify error, value:" + value+", desc:"+desc);
		// Returns the listener's own result, or 0 when there is none, such as an init failure with
		// code 5 arriving as onNotify(4096, 5, "").
		return m_Listener != null ? m_Listener.onNotify(4096, value, desc) : 0;
	}
	//============================================ interface ============================================
    public int vmNativeInit(int nLayerId, String strParam, MTOgreNativeListener cbListener, int nWnd) 
	{
		// This layer is passed twice, once as the layer handle and once as the callback target.
		return nativeInit(this, nLayerId, strParam, cbListener, nWnd);
	}
	public int vmNativeDone() 
	{
		return nativeDone(this);
	}
    //============================================ Native interface  ============================================
	 //0：成功 else: 错误
	 public static native int nativeInit(MTOgrePhysicLayer layer, int nLayerId, String strParam, MTOgreNativeListener cbListener, int nWindowId);
	 //nactive API :0：成功 else: 错误			       
	 public static native int nativeDone(MTOgrePhysicLayer layer);
}
