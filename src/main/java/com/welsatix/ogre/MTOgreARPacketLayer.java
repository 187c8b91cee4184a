/*
 * Bridges an AR packet scene layer to static native methods and relays native events to a base
 * listener. init and stopPu queue native calls on the render's async task runner and report a
 * non-zero native result through onNotifyError, which sends it to the listener as notify id 4096.
 * stop runs the native teardown through runSyncTask and only logs failures. freezedPu and
 * setQuaternion call native code directly on the caller's thread. The native side calls back into
 * onNativeNotify and onNativeRequireMessage, which pass their arguments on to m_Listener.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTPickResHolder;
import com.welsatix.utils.MTLog;

public class MTOgreARPacketLayer extends MTOgreBaseLayer implements MTOgreNativeListener {

    /**
     * Compared against the value of a PICKUPRES notification to detect a successful pickup.
     */
    public final static int PICKUP_FAIL = 0;
    public final static int PICKUP_SUCCESS = 1;
    private static final String TAG = "MTOgreEntityJavaLayer";

    // arpacket
    final static public int MT_OGRE_ARPACKET_NOTIFY_INIT = 0x4051;
    final static public int MT_OGRE_ARPACKET_NOTIFY_DONE = 0x4052;
    final static public int MT_OGRE_ARPACKET_NOTIFY_READY = 0x4053;
    // value:particle index; desc:0-add; 1-remove
    final static public int MT_OGRE_ARPACKET_NOTIFY_ADDONE = 0x4054;
    final static public int MT_OGRE_ARPACKET_NOTIFY_TIPINFO = 0x4055;
    final static public int MT_OGRE_ARPACKET_NOTIFY_QUATERNION = 0x4056;
    // value:partical index; desc:particle file path
    final static public int MT_OGRE_ARPACKET_NOTIFY_PARTICLESTART = 0x4057;
    // value:partical index
    final static public int MT_OGRE_ARPACKET_NOTIFY_PARTICLEEND = 0x4058;
    // desc:MTPickResHolder json string; value:1-success;
    final static public int MT_OGRE_ARPACKET_NOTIFY_PICKUPRES = 0x4059;
    // desc:"url", value:flag;  return:packet policy json string
    final static public int MT_OGRE_ARPACKET_NOTIFY_PICKUPPOLICY = 0x405A;

    public MTOgreARPacketLayer(MTOgreRender a_Render){
        super(a_Render);
    }

    /**
     * a_strUrl:场景文件的url路径，本地资源目录下面的相对路径
     */
    @Override
    public int init(final String a_strUrl, final MTOgreRenderWindow a_Window, MTOgreBaseListener a_Listener){
        MTLog.i(TAG, "init entry");
        // Returns -21 without a render and before super.init runs, so the layer stays
        // uninitialised.
        if(null == m_OgreRender){ return -21; }
        super.init(a_strUrl, a_Window, a_Listener);
        // Read on the caller's thread and captured, so the queued task does not touch a_Window.
        final int nWndId = a_Window.getWindowId();
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // m_LayerId and m_InitInfo are inherited fields read when the task runs, not when
                // init is called.
                int nRet = vmNativeInit(m_LayerId, m_InitInfo, MTOgreARPacketLayer.this, nWndId);
                if(0 != nRet){
                    onNotifyError(nRet);
                }
            }
        });

        // Returns 0 at once; a native init failure arrives only later through onNotifyError.
        return 0;
    }

    /**
     * 删除拾取对象
     */
    public int freezedPu(final int a_nIndex){
        // Runs synchronously on the caller's thread and returns the native result directly, unlike
        // stopPu.
        return vmNativeFreezedPu(a_nIndex);
    }

    /**
     * 设置四元数
     */
    public int setQuaternion(final float a_fx, final  float a_fy, final float a_fz, final float a_fw){
        return vmNativeSetQuaternion(a_fx, a_fy, a_fz, a_fw);
    }

    /**
     * 移除拾取对象
     */
    public int stopPu(final int a_nIndex){
        // Returns 0 before the native call runs; a failure is reported only through the listener.
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int nRet = vmNativeStopPu(a_nIndex);
                if(0 != nRet){
                    onNotifyError(nRet);
                }
            }
        });

        return 0;
    }

    @Override
    public int stop(){
        MTLog.i(TAG, "stop entry");
        if(null == m_OgreRender){ return -21; }
        super.stop();
        // Unlike init, a teardown failure is logged but not sent to the listener, and stop returns
        // 0.
        m_OgreRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int nRet = vmNativeDone();
                if(0 != nRet){
                    MTLog.e(TAG, "stop err:"+nRet);
                }
            }
        });

        return 0;
    }

    @Override
    public void release(){
        super.release();
    }

    @Override
    public int onNativeNotify(int a_nId, int a_nValue, String a_strDesc){
        MTLog.i(TAG, "native notify id:"+a_nId+", value:"+a_nValue+", desc:"+a_strDesc);
        switch (a_nId){
            case MT_OGRE_ARPACKET_NOTIFY_PICKUPRES:
                if(PICKUP_SUCCESS == a_nValue){
                    MTPickResHolder.deserialInfo(a_strDesc).getResbeans();
                }
                break;
        }

        // Every notification, including pickup results, reaches the listener unchanged, and native
        // code always gets 0 back.
        if(null != m_Listener){
            m_Listener.onNotify(a_nId, a_nValue, a_strDesc);
        }

        return 0;
    }

    @Override
    public String onNativeRequireMessage(String a_strMsg, int a_nArgument) {
        MTLog.i(TAG, "onNativeRequireMessage:"+a_strMsg+", flags:"+a_nArgument);
        // Native code receives an empty string when no listener is set.
        String strOut = "";
        if(null != m_Listener){
            strOut = m_Listener.onRequireMessage(a_strMsg, a_nArgument);
        }

        return strOut;
    }

    private int onNotifyError(int a_nError){
        // Reports the error with an empty description.
        return onNotifyError(a_nError, "");
    }

    private int onNotifyError(int a_nError, String a_strInfo){
        MTLog.e(TAG, "notify error, value:"+a_nError+", desc:"+a_strInfo);
        int nRet = 0;
        if(null != m_Listener){
            // 4096: error message id
            nRet = m_Listener.onNotify(4096, a_nError, a_strInfo);
        }
        return nRet;
    }


    /**
     * Each wrapper passes this layer as the first argument of the matching static native method.
     */
    public int vmNativeStopPu(int a_nIndex){ return nativeStopPu(this, a_nIndex); }
    public int vmNativeFreezedPu(int a_nIndex){ return nativeFreezedPu(this, a_nIndex); }
    public int vmNativeInit(int a_nLayerId, String a_strUrl, MTOgreNativeListener a_Listener, int a_nWndId){ return nativeInit(this, a_nLayerId, a_strUrl, a_Listener, a_nWndId); }
    public int vmNativeDone(){ return  nativeDone(this); }
    public int vmNativeSetQuaternion(final float a_fx, final  float a_fy, final float a_fz, final float a_fw){
        return  nativeSetQuaternion(this, a_fx, a_fy, a_fz, a_fw);
    }

    public static native int nativeInit(MTOgreARPacketLayer a_Layer, int a_nLayerId, String a_strUrl, MTOgreNativeListener a_Listener, int a_nWndId);
    public static native int nativeDone(MTOgreARPacketLayer a_Layer);
    public static native int nativeStopPu(MTOgreARPacketLayer a_Layer, int a_nIndex);
    public static native int nativeFreezedPu(MTOgreARPacketLayer a_Layer, int a_nIndex);
    public static native int nativeSetQuaternion(MTOgreARPacketLayer a_Layer, final float a_fx, final  float a_fy, final float a_fz, final float a_fw);
}
