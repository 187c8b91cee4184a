/*
 * Wraps a native radar packet module as a render layer that has the same lifecycle as the other
 * layers here. init queues nativeInit on the render's async runner, stop passes nativeDone to
 * runSyncTask, and doSettings queues nativeDoSettings later on the same async runner. Each public
 * entry first checks m_OgreRender and returns -21 when it is null. Native callbacks come back
 * through onNativeNotify and onNativeRequireMessage to m_Listener. A failed async init is reported
 * to the listener as notification 4096, while failures of stop and settings are only logged.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;

/**
 * Radar Packet Layer, backed by native code.
 */
public class MTOgreRadarPacketLayer extends MTOgreBaseLayer implements MTOgreNativeListener  {
	private final static String TAG="MTOgreRadarPacketLayer";
    
    // 通知消息类型
	public final static int  MT_OGRE_RADARPACKET_NOTIFY_INIT     		= 16481; // 初始化，
	/**
	 * Ids 16481 to 16485 form a block separate from the physics layer's 16497 to 16501, so one
	 * listener can tell the two sources apart.
	 */
	public final static int  MT_OGRE_RADARPACKET_NOTIFY_DONE     		= 16482; // 停止完成 0: 正常停止 else: 停止错误，arg2为错误码
	public final static int  MT_OGRE_RADARPACKET_NOTIFY_READY 			= 16483; // 加载完成 0: 成功 else: 加载错误，arg2为错误码
	public final static int  MT_OGRE_RADARPACKET_NOTIFY_ADDONE 			= 16484; // 加条目 0:成功 else:错误，arg2为错误码
	public final static int  MT_OGRE_RADARPACKET_NOTIFY_TIPINFO			= 16485; // 提示信息 pszObjInfo: TIP info string

    public MTOgreRadarPacketLayer(MTOgreRender ogreRender) {
        super(ogreRender);
    }

	//============================================ Public: API ============================================
 	//初始化雷达包层，strParam为初始化数据，initParam为当前层的回调；原生初始化在渲染线程异步执行
    @Override
    public int init(String strParam, MTOgreRenderWindow renderWnd, MTOgreBaseListener initParam) {
        MTLog.i(TAG, "init entry");
        // With no render object, the base init is skipped and -21 is returned.
        if (m_OgreRender == null) return -21;
        
        super.init(strParam, renderWnd, initParam);
        // The id is captured as a final local on the caller's thread. If renderWnd is null, this
        // line throws after super.init has already run.
        final int wndId = renderWnd.getWindowId(); 
        m_OgreRender.runAsyncTask(new Runnable() {
			@Override public void run() {
				// Because the call is queued, init returns 0 before nativeInit has run. A nonzero
				// native code is therefore reported through onNotifyError, not returned.
				int errno=vmNativeInit(m_LayerId, m_InitInfo, MTOgreRadarPacketLayer.this, wndId);
				if(errno != 0) {
					onNotifyError(errno);
				}
			}       	
        });
        
        return 0;
    }
    //停止雷达包层
    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (m_OgreRender == null) return -21;

        super.stop();
        m_OgreRender.runSyncTask(new Runnable() {
			@Override public void run() {
				int errno=vmNativeDone();
				// Native errors are logged and not propagated, so stop still returns 0.
				if(errno!= 0) {
					MTLog.e(TAG, "stop err:"+errno);
				}
			}       	
        });
        
        return 0;
    }
    
	//释放雷达包层数据
	@Override
	public void release() {
		super.release();
    }
	//向原生层传送设置信息，在渲染线程异步执行
	@Override
	public int doSettings(String info) {
		MTLog.i(TAG, "setLayerInfo entry");
        // The -21 guard here mirrors init and stop, and it returns before anything is queued.
        if (m_OgreRender == null) return -21;
        // The anonymous Runnable can only capture an effectively final variable, so the parameter
        // is copied into a final local.
        final String finalInfo = info;
        m_OgreRender.runAsyncTask(new Runnable() {
			@Override public void run() {
				// The caller gets 0 before the native call runs, and a nonzero result here is only
				// logged.
				int errno=vmNativeDoSettings(finalInfo);
				if(errno!= 0) {
					MTLog.e(TAG, "stop err:"+errno);
				}
			}       	
        });
        
        return 0;
	}
	

    //============================================ Event ============================================
	@Override
	public int onNativeNotify(int state, int value, String objInfo) {
		MTLog.i(TAG, "native notify id:"+state+", value:"+value+", desc:"+objInfo);
		// Every native notification is logged and then forwarded, and one with no listener is
		// dropped after logging.
		if (m_Listener != null) m_Listener.onNotify(state, value, objInfo);
		
		return 0;
	}
	@Override
	public String onNativeRequireMessage(String desc, int flags) {
		MTLog.i(TAG, "onNativeRequireMessage:"+desc+", flags:"+flags);
		// Native code gets an empty string when no listener is attached.
		return m_Listener != null ? m_Listener.onRequireMessage(desc, flags) : "";
	}
	//================================= Private: internal function ===================================
	private int onNotifyError(int value) {
		return onNotifyError(value, "");
	}
	private int onNotifyError(int value, String desc){
		MTLog.e(TAG, "notify error, value:" + value+", desc:"+desc);
		// An init failure with code 7, for example, reaches the listener as onNotify(4096, 7, "").
		return m_Listener != null ? m_Listener.onNotify(4096, value, desc) : 0;
	}
	//============================================ interface ============================================
    public int vmNativeInit(int nLayerId, String strParam, MTOgreNativeListener cbListener, int nWnd) 
	{
		return nativeInit(this, nLayerId, strParam, cbListener, nWnd);
	}
	public int vmNativeDone() 
	{
		return nativeDone(this);
	}
	public int vmNativeDoSettings(String info)
	{
		// The layer itself is passed so the native side can identify which instance the settings
		// apply to.
		return nativeDoSettings(this, info);
	}
    //============================================ Native interface  ============================================
	 //0：成功 else: 错误
	 public static native int nativeInit(MTOgreRadarPacketLayer layer, int nLayerId, String strParam, MTOgreNativeListener cbListener, int nWindowId);
	 //nactive API :0：成功 else: 错误			       
	 public static native int nativeDone(MTOgreRadarPacketLayer layer);
	 public static native int nativeDoSettings(MTOgreRadarPacketLayer layer, String info);
}
