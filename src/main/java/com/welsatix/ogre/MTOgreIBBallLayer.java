/*
 * Wraps a native layer that takes settings strings and serialized resource lists. Every call is
 * queued on the MTOgreRender task runner, and the caller gets -21 when the render or input is
 * missing, otherwise 0, before native code has run. Resource data is mirrored in m_ResHolder on
 * the Java side. Each addResInfo overload serializes its input into a string and ends in the
 * String overload, which alone talks to native code. Native callbacks are forwarded to the
 * listener given at init, and native failures from init, addResInfo and cancelAll reach it as id
 * 4096.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTResourceInfo;
import com.welsatix.ogre.base.MTResourceInfoHolder;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTOgreIBBallLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
    private static final String TAG = "MTOgreIBBallLayer";

    /**
     * Ids that native code may report. Their values are not in declaration order: READY 16642,
     * STOP 16643, DONE 16644. onNativeNotify forwards every id unchanged.
     */
    public static final int MT_OGRE_IBBALL_NOTIFY_INIT = 16641;
    public static final int MT_OGRE_IBBALL_NOTIFY_DONE = 16644;
    public static final int MT_OGRE_IBBALL_NOTIFY_READY = 16642;
    public static final int MT_OGRE_IBBALL_NOTIFY_STOP = 16643;
    public static final int MT_OGRE_IBBALL_NOTIFY_ADDONE = 16645;
    public static final int MT_OGRE_IBBALL_NOTIFY_TIPINFO = 16646;

    /**
     * Java-side copy of every resource passed in. It is created once with the layer and only ever
     * set or appended to here.
     */
    private MTResourceInfoHolder m_ResHolder = new MTResourceInfoHolder();
    public MTOgreIBBallLayer(MTOgreRender render){
        super(render);
    }

    /**
     * super.init runs before the native init is queued, and the window id is read on the calling
     * thread. A nonzero native result goes to the listener as id 4096.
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
                int err = vmNativeInit(m_LayerId, m_InitInfo, MTOgreIBBallLayer.this, wndId);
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
     * The setting string is passed to native code unchanged, and a nonzero result is only logged.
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

    /**
     * Replaces the mirrored holder, then serializes the argument itself rather than m_ResHolder.
     * The native side receives the full list the caller gave.
     */
    public int addResInfo(MTResourceInfoHolder info){
        MTLog.i(TAG,"addResInfos entry");
        if(m_OgreRender == null || info == null){
            return -21;
        }

        m_ResHolder.set(info);

        return addResInfo(MTResourceInfoHolder.serialInfo(info));
    }

    /**
     * Appends the item to m_ResHolder, then wraps it alone in a fresh one-item holder. Only the
     * new resource is serialized and sent, not the whole accumulated list.
     */
    public int addResInfo(MTResourceInfo data){
        MTLog.i(TAG,"addResInfo entry");
        if(m_OgreRender == null || data == null){
            return -21;
        }

        // The append happens before the send is attempted, and the return code of the send does
        // not undo it.
        m_ResHolder.addResInfo(data);
        MTResourceInfoHolder resHolder = new MTResourceInfoHolder();
        resHolder.addResInfo(data);

        return addResInfo(MTResourceInfoHolder.serialInfo(resHolder));
    }

    /**
     * Rejects the call with -21 when the render is missing or MTUtils.isValidString refuses the
     * string. Otherwise the native add is queued and 0 is returned; a later native failure arrives
     * as id 4096.
     */
    public int addResInfo(final String serialInfo){
        MTLog.i(TAG,"addResInfo entry, info:" + serialInfo);
        if(m_OgreRender == null || MTUtils.isValidString(serialInfo) == false){
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = vmNativeAddResInfo(serialInfo);
                if (err != 0) {
                    onNotifyError(err);
                }

            }
        });

        MTLog.i(TAG,"addResInfo end");
        return 0;
    }

    /**
     * Queues nativeDelResInfos through vmNativeCancelAll. m_ResHolder is left as it is.
     */
    public int cancelAll(){
        MTLog.i(TAG,"cancelAll entry");
        if(m_OgreRender == null){
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = vmNativeCancelAll();
                if (err != 0) {
                    onNotifyError(err);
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
        MTLog.i(TAG, "onNativeNotify id:" + id + ", value:"+value + ", desc:"+desc);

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

    /**
     * All errors share notify id 4096, with the native error code as the value. The listener's
     * return becomes the result, or 0 without a listener.
     */
    private int onNotifyError(int error, String desc) {
        MTLog.e(TAG,"notify error, value:"+error+", desc:"+desc);
        if(m_Listener != null){
            return m_Listener.onNotify(4096,error,desc);
        }
        return 0;
    }

    public int vmNativeInit(int layerid, String info, MTOgreNativeListener listener, int wndId){
        return nativeInit(this,layerid,info,listener, wndId);
    }
    public static native int nativeInit(MTOgreIBBallLayer layer, int layerid, String param1, MTOgreNativeListener listener, int wndId);

    public int vmNativeDone(){
        return nativeDone(this);
    }

    public static native int nativeDone(MTOgreIBBallLayer layer);

    public int vmNativeDoSettings(String setting){
        return nativeDoSettings(this, setting);
    }

    public static native int nativeDoSettings(MTOgreIBBallLayer layer, String setting);


    public int vmNativeAddResInfo(String setting){
        return nativeAddResInfo(this, setting);
    }

    public static native int nativeAddResInfo(MTOgreIBBallLayer layer, String setting);

    /**
     * The name differs from the native method: cancelling all maps to nativeDelResInfos.
     */
    public int vmNativeCancelAll(){
        return nativeDelResInfos(this);
    }
    public static native int nativeDelResInfos(MTOgreIBBallLayer layer);
}
