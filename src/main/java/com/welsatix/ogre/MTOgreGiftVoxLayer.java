/*
 * Wraps a native gift-vox layer. init, activeVox and stop hand native calls to the MTOgreRender
 * task runner, and native code calls back through onNativeNotify and onNativeRequireMessage, which
 * forward to the listener given at init. Public methods return -21 when no render was supplied and
 * 0 otherwise, so a 0 only means the work was handed off. Native init failures reach the listener
 * as id 4096, while activeVox and stop failures are only logged.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;

public class MTOgreGiftVoxLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
    private static final String TAG = "MTOgreGiftVoxJavaLayer";

    /**
     * Ids that native code may report. onNativeNotify forwards every id unchanged and never
     * compares against these.
     */
    public static final int MT_OGRE_VOX_NOTIFY_INIT = 16561;
    public static final int MT_OGRE_VOX_NOTIFY_DONE = 16562;
    public static final int MT_OGRE_VOX_NOTIFY_READY = 16563;
    public static final int MT_OGRE_VOX_NOTIFY_ADDONE = 16564;
    public static final int MT_OGRE_VOX_NOTIFY_TIPINFO = 16565;

    public MTOgreGiftVoxLayer(MTOgreRender render){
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
                int err = vmNativeInit(m_LayerId, m_InitInfo, MTOgreGiftVoxLayer.this, wndId);
                // Init failure is the one error here that reaches the listener; it goes out as id
                // 4096.
                if(err != 0) {
                    onNotifyError(err);
                }
            }
        });

        return 0;
    }

    /**
     * i_nFqVal is captured as final for the Runnable, and a nonzero native result is only logged.
     */
    public int activeVox(final int i_nFqVal){
        if(m_OgreRender == null) {
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = vmNativeActiveVox(i_nFqVal);
                if (err != 0) {
                    MTLog.e(TAG, "nativeActiveVox err:" + err);
                }
            }
        });

        return 0;
    }

    /**
     * super.stop runs first. The native teardown then goes through runSyncTask rather than
     * runAsyncTask, and stop returns 0 even if the teardown fails.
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

///////////////////////////////////////////////////

    //implement the MTOgreNativeListener
    //this is called by native
    @Override
    public int onNativeNotify(int id, int value, String desc){
        MTLog.i(TAG, "native notify id:" + id + ", value:"+value + ", desc:"+desc);

        // The listener's return value is dropped, and native code always gets 0.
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

    private int onNotifyError(int error, String desc) {
        MTLog.e(TAG,"notify error, value:"+error+", desc:"+desc);
        if(m_Listener != null){
            return m_Listener.onNotify(4096,error,desc);
        }
        return 0;
    }

    /**
     * Each wrapper calls a static native method with this layer as the first argument and returns
     * its status unchanged.
     */
    public int vmNativeInit(int layerid, String info, MTOgreNativeListener listener, int wndId){
        return nativeInit(this,layerid,info,listener, wndId);
    }
    public static native int nativeInit(MTOgreGiftVoxLayer layer, int layerid, String param1, MTOgreNativeListener listener, int wndId);

    public int vmNativeDone(){
        return nativeDone(this);
    }
    public static native int nativeDone(MTOgreGiftVoxLayer layer);

    public int vmNativeActiveVox(int i_nFqVal){
        return nativeActiveVox(this, i_nFqVal);
    }
    public static native int nativeActiveVox(MTOgreGiftVoxLayer layer, int i_nFqVal);
}
