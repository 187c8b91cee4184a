/*
 * Drives a native layer from Java and relays the layer's native callbacks to the base listener.
 * init, doSettings, addResInfo and cancelAll post their native call through the render's
 * runAsyncTask and return 0 at once. Errors reported by those native calls arrive afterwards
 * through onNotifyError as notify id 4096 (doSettings only logs them). stop instead runs its
 * native call with runSyncTask and only logs failures. Every entry point returns -21 when the
 * render reference is null.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTResourceInfo;
import com.welsatix.ogre.base.MTResourceInfoHolder;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTOgreXtraLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
	private static final String TAG = "MTOgreXtraLayer";
	
	public static final int MT_OGRE_XTRA_NOTIFY_INIT = 0x4201;
	public static final int MT_OGRE_XTRA_NOTIFY_READY = 0x4202;
	public static final int MT_OGRE_XTRA_NOTIFY_STOP = 0x4203;
	public static final int MT_OGRE_XTRA_NOTIFY_DONE = 0x4204;
	public static final int MT_OGRE_XTRA_NOTIFY_ADDONE = 0x4205;
	public static final int MT_OGRE_XTRA_NOTIFY_TIPINFO = 0x4206;
	
	/**
	 * Accumulates the resource infos passed to the holder and single-info overloads. The String
	 * overload does not record anything here.
	 */
	private MTResourceInfoHolder m_ResHolder = new MTResourceInfoHolder();

    public MTOgreXtraLayer(MTOgreRender render) {
        super(render);
    }
    
	@Override
	public int init(String InitInfo, MTOgreRenderWindow win, MTOgreBaseListener listener)
	{
		MTLog.i(TAG, "init entry");
		if ( m_OgreRender == null)	
			return -21;		

        
        // The base init runs before the task is queued, and the task later reads m_LayerId and
        // m_InitInfo.
        super.init(InitInfo, win, listener);
        // The window id is read now, on the calling thread, so the task does not touch win.
        final int wndId = win.getWindowId();
        
        m_OgreRender.runAsyncTask(new Runnable()
        {
            @Override
            public void run() {		       
                // This layer is passed as the native listener, so native notifications come back
                // through onNativeNotify and onNativeRequireMessage.
                int err = vmNativeInit(m_LayerId, m_InitInfo, MTOgreXtraLayer.this, wndId);
                if ( err != 0 )
                {
                    onNotifyError(err);
                }
            }
        });
		
	    return 0;
	}
	
    @Override
    public int stop()
    {
        MTLog.i(TAG, "stop entry");
        if ( m_OgreRender == null)  
            return -21;
         
        super.stop();     
        
        // runSyncTask is used here, and a native error is only logged, not reported to the
        // listener.
        m_OgreRender.runSyncTask(new Runnable()
        {
            @Override
            public void run() {               
                int err = vmNativeDone();
                if ( err != 0 )
                {
                    MTLog.e(TAG, "stop err:" + err);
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
	public int doSettings(final String info)
	{
		MTLog.i(TAG, "setLayerInfo entry");
		if ( m_OgreRender == null)	
			return -21;		
		
		m_OgreRender.runAsyncTask(new Runnable()
		{
			@Override
			public void run() {				
				// A failure from the settings call is only logged, not forwarded to the listener.
				int err = vmNativeDoSettings(info);
				if ( err != 0 )
				{
					MTLog.e(TAG, "stop err:" + err);
				}
			}
		});
			
	    return 0;
	}
	
	public int addResInfo(MTResourceInfoHolder resInfos) {
		MTLog.i(TAG, "addResInfos entry");
        if ( m_OgreRender == null || resInfos == null)  
            return -21;	
        // Replaces the stored holder's contents with resInfos, then sends the whole holder in
        // serialised form.
        m_ResHolder.set(resInfos);
        return addResInfo(MTResourceInfoHolder.serialInfo(resInfos));
	}
	
	public int addResInfo(MTResourceInfo info)
	{
		MTLog.i(TAG, "addResInfo entry");
        if ( m_OgreRender == null || info == null)  
            return -21;		
        
        // The info is appended to the stored holder, but a fresh one-entry holder is serialised.
        // The native side therefore receives only the new info.
        m_ResHolder.addResInfo(info);
        
        MTResourceInfoHolder holder = new MTResourceInfoHolder();
        holder.addResInfo(info);
        return addResInfo(MTResourceInfoHolder.serialInfo(holder));
	}
	
	public int addResInfo(final String serialInfo)
    {
        MTLog.i(TAG, "addResInfo entry, info:" + serialInfo);
        // A string rejected by MTUtils.isValidString returns -21 without queuing anything.
        if ( m_OgreRender == null || !MTUtils.isValidString(serialInfo))  
            return -21;      
        
        m_OgreRender.runAsyncTask(new Runnable()
        {
            @Override
            public void run() {               
                int err = vmNativeAddResInfo(serialInfo);
                if ( err != 0 )
                {
                    onNotifyError(err);
                }    
            }
        });           
        
        MTLog.i(TAG, "addResInfo end");
        return 0;
    }

	public int cancelAll()
    {
        MTLog.i(TAG, "cancelAll entry");
        if ( m_OgreRender == null)  
            return -21;      
        
        // Only the native side is cleared. m_ResHolder keeps its recorded infos.
        m_OgreRender.runAsyncTask(new Runnable()
        {
            @Override
            public void run() {               
                int err = vmNativeCancelAll();
                if ( err != 0 )
                {
                    onNotifyError(err);
                }
            }
        });
            
        return 0;
    }
	
	@Override
	public int onNativeNotify(int id, int value, String desc) {
	    MTLog.i(TAG, "onNativeNotify id:" + id + ", value:" + value
                + ", desc:" + desc);
		// Returns 0 whether or not a listener is set.
		if ( m_Listener != null)
			m_Listener.onNotify(id, value, desc);
		return 0;
	}

	@Override
	public String onNativeRequireMessage(String input, int msgId) {
	    MTLog.i(TAG, "onNativeRequireMessage:" + input +", flags:" + msgId);	    
	    // Returns an empty string when no listener is set.
	    return m_Listener!=null?m_Listener.onRequireMessage(input, msgId):"";
	}
	
    private int onNotifyError(int err) {
        return onNotifyError(err, "");
    } 
    
    private int onNotifyError(int err, String desc) {
        MTLog.e(TAG, "notify error, value:" + err + ", desc:" + desc);
        // Errors go to the listener under notify id 4096, and that call's result is returned, or 0
        // without a listener.
        return m_Listener!=null?m_Listener.onNotify(4096, err, desc):0;
    };
	
    public int vmNativeInit(int layer_id, String layerinfo,
			MTOgreNativeListener notify, int wndId) {
		return nativeInit(this, layer_id, layerinfo, notify, wndId);
	}
    
    public int vmNativeDone() {
        return nativeDone(this);
    }
    
	public int vmNativeDoSettings(String layerinfo) {
		return nativeDoSettings(this, layerinfo);
	}
	
	public int vmNativeAddResInfo(String info) {
		return nativeAddResInfo(this, info);
	}
	
	public int vmNativeCancelAll() {
		return nativeDelResInfos(this);
	}
    
	/**
	 * The native entry points are static and receive the layer instance as their first argument.
	 */
	public static native int nativeInit(MTOgreXtraLayer loader, int layer_id,
			String layerinfo, MTOgreNativeListener notify, int wndId);
	public static native int nativeDone(MTOgreXtraLayer loader);
	public static native int nativeDoSettings(MTOgreXtraLayer loader, String info);
	public static native int nativeAddResInfo(MTOgreXtraLayer loader, String info);
	public static native int nativeDelResInfos(MTOgreXtraLayer loader);
}
