/*
 * Wraps a native interaction layer. init and doSettings queue native calls on the MTOgreRender
 * task runner, and stop runs native teardown through runSyncTask. Every public method returns -21
 * when no render was supplied and 0 otherwise, so callers do not see native results directly.
 * Native code reports back through onNativeNotify and onNativeRequireMessage, which forward to the
 * listener from init. A failed native init is sent to that listener as id 4096.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;

public class MTOgreInteractionLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
    private static final String TAG = "MTOgreInteractionLayer";

    /**
     * Ids that native code may report. onNativeNotify forwards every id as is without checking it
     * against these.
     */
    public static final int MT_OGRE_INTERACTION_NOTIFY_INIT = 16513;
    public static final int MT_OGRE_INTERACTION_NOTIFY_DONE = 16514;
    public static final int MT_OGRE_INTERACTION_NOTIFY_READY = 16515;
    public static final int MT_OGRE_INTERACTION_NOTIFY_ADDONE = 16516;
    public static final int MT_OGRE_INTERACTION_NOTIFY_TIPINFO = 16517;

    public MTOgreInteractionLayer(MTOgreRender render){
        super(render);
    }

    /**
     * super.init runs before the native init is queued, and the window id is read on the calling
     * thread. The Runnable passes the layer id, init info, this layer as native listener, and that
     * window id.
     */
    @Override
    public int init(String cmdparam,  MTOgreRenderWindow ogreWindow, MTOgreBaseListener listener){
        MTLog.i(TAG,"init entry");
        if(m_OgreRender == null){
            return -21;
        }

        super.init(cmdparam, ogreWindow, listener);
        final int wndId = ogreWindow.getWindowId();
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = vmNativeInit(m_LayerId, m_InitInfo, MTOgreInteractionLayer.this, wndId);
                // A nonzero init result is the only native error that reaches the listener here.
                if(err != 0) {
                    onNotifyError(err);
                }
            }
        });

        return 0;
    }

    /**
     * super.stop runs first, then the native teardown goes through runSyncTask. Its error is only
     * logged, and 0 is returned either way.
     */
    @Override
    public int stop(){
        MTLog.i(TAG,"stop entry");
        if(m_OgreRender == null){
            return -21;
        }

        super.stop();

        m_OgreRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int err = vmNativeDone();
                if (err != 0) {
                    MTLog.e(TAG, "stop err:" + err);
                }
            }
        });

        return 0;
    }

    @Override
    public void release(){
        super.release();
    }

    /**
     * The setting string is passed unchanged to the native layer, and a nonzero result is only
     * logged.
     */
    @Override
    public int doSettings(final String setting){
        MTLog.i(TAG,"setLayerInfo entry");
        if(m_OgreRender == null){
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = vmNativeDoSettings(setting);
                if (err != 0) {
                    MTLog.e(TAG, "stop err:" + err);
                }
            }
        });

        return 0;
    }


///////////////////////////////////////////////////

    //implement the MTOgreNativeListener
    //this is called by native
    @Override
    public int onNativeNotify(int id, int value, String desc){
        MTLog.i(TAG, "native notify id:" + id + ", value:"+value + ", desc:"+desc);

        // The listener's return value is ignored, and native code always gets 0.
        if(m_Listener != null){
            m_Listener.onNotify(id,value,desc);
        }
        return 0;
    }
    //implement the MTOgreNativeListener
    //this is called by native
    @Override
    public String onNativeRequireMessage(String msg, int flags){
        MTLog.i(TAG, "onNativeRequireMessage:" + msg + ", flags:" + flags);
        // Native code gets the listener's reply, or an empty string when no listener is set.
        if(m_Listener != null){
            return m_Listener.onRequireMessage(msg,flags);
        }
        return "";
    }

    ///////////////////////////////////////////////
    //utils
    //will notify to java layer listener

    private int onNotifyError(int error) {
        return onNotifyError(error, "");
    }

    /**
     * Errors use notify id 4096, with the native code as the value. The result is the listener's
     * return, or 0 without one.
     */
    private int onNotifyError(int error, String desc) {
        MTLog.e(TAG,"notify error, value:"+error+", desc:"+desc);
        if(m_Listener != null){
            return m_Listener.onNotify(4096,error,desc);
        }
        return 0;
    }

    /**
     * Each wrapper calls a static native method with this layer first and returns its status
     * unchanged.
     */
    public int vmNativeInit(int layerid, String info, MTOgreNativeListener listener, int wndId){
        return nativeInit(this,layerid,info,listener, wndId);
    }
    public static native int nativeInit(MTOgreInteractionLayer layer, int layerid, String param1, MTOgreNativeListener listener, int wndId);

    public int vmNativeDone(){
        return nativeDone(this);
    }

    public static native int nativeDone(MTOgreInteractionLayer layer);

    public int vmNativeDoSettings(String setting){
        return nativeDoSettings(this, setting);
    }

    public static native int nativeDoSettings(MTOgreInteractionLayer layer, String setting);
}
