/*
 * Wraps a native layer fed with serialized resource lists, keeping a Java-side copy in an
 * MTLayerResHolder. init, stop and the addResInfo overloads reach native code through the
 * MTOgreRender task runner. The holder and single-bean overloads serialize their input and call
 * the String overload, which alone queues the native add. Public calls return -21 for a missing
 * render or input and 0 once work is queued. Native failures from init and adding resources reach
 * the listener as id 4096, and native callbacks are forwarded to that listener.
 */
package com.welsatix.ogre;

import com.welsatix.cocos2dx.base.MTLayerResHolder;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTOgrePULayer extends MTOgreBaseLayer implements MTOgreNativeListener {
    private static final String TAG = "MTOgrePULayer";

    /**
     * Ids that native code may report. onNativeNotify forwards every id unchanged and does not
     * compare against these.
     */
    public static final int MT_OGREPU_NOTIFY_INIT = 16401;
    public static final int MT_OGREPU_NOTIFY_DONE = 16402;
    public static final int MT_OGREPU_NOTIFY_READY = 16403;
    public static final int MT_OGREPU_NOTIFY_ADDONE = 16404;
    public static final int MT_OGREPU_NOTIFY_TIPINFO = 16405;


    /**
     * Java-side list of resources sent so far, replaced by the holder overload and appended to by
     * the single-bean overload.
     */
    private MTLayerResHolder m_ResHolder = new MTLayerResHolder();

    public MTOgrePULayer(MTOgreRender render){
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
                int err = vmNativeInit(m_LayerId, m_InitInfo, MTOgrePULayer.this, wndId);
                if(err != 0) {
                    onNotifyError(err);
                }
            }
        });

        return 0;
    }

    /**
     * super.stop runs first, then the native teardown goes through runSyncTask. Its error is only
     * logged, and stop returns 0 regardless.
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
     * Copies the argument into m_ResHolder first, then serializes m_ResHolder. The native side
     * receives the full list now held here.
     */
    public int addResInfo(MTLayerResHolder info){
        MTLog.i(TAG,"addResInfos entry");
        if(m_OgreRender == null || info == null){
            return -21;
        }

        m_ResHolder.set(info);

        return addResInfo(MTLayerResHolder.serialInfo(m_ResHolder));
    }

    /**
     * Serializes and sends just this one bean. Only then is it added to m_ResHolder.resbeans.
     */
    public int addResInfo(MTLayerResourceInfo data){
        MTLog.i(TAG,"addResInfo entry");
        if(m_OgreRender == null || data == null){
            return -21;
        }

        int ret = addResInfo(MTLayerResourceInfo.serialInfo(data));
        // The String overload returns 0 as soon as the add is queued, so the bean is kept even if
        // native code later fails. It is skipped only when the render is missing or the serialized
        // string is rejected.
        if(ret == 0){
            m_ResHolder.resbeans.add(data);
        }

        return ret;
    }

    /**
     * Returns -21 when the render is missing or MTUtils.isValidString rejects the string.
     * Otherwise the native add is queued, and any failure arrives at the listener as id 4096.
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

    /**
     * Errors share notify id 4096, with the native error code as the value. The result is the
     * listener's return, or 0 without a listener.
     */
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
    public static native int nativeInit(MTOgrePULayer layer, int layerid, String param1, MTOgreNativeListener listener, int wndId);

    public int vmNativeDone(){
        return nativeDone(this);
    }
    public static native int nativeDone(MTOgrePULayer layer);


    public int vmNativeAddResInfo(String setting){
        return nativeAddResInfo(this, setting);
    }

    public static native int nativeAddResInfo(MTOgrePULayer layer, String setting);
}
