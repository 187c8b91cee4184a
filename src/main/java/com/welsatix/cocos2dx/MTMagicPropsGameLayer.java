/*
 * Wraps a native render layer behind a Java API. Most public operations first check that a cocos
 * render is present and return -21 if it is not. They then record any Java-side state and hand a
 * Runnable to the render's async or sync task queue, and that Runnable calls a static native
 * method with this instance. Non-zero native results are reported to the listener as an error with
 * id 4096, except in stop, which only logs them. The native side calls back into onNativeNotify,
 * which stores touch-info payloads for getTouchInfos and forwards every other notification to the
 * listener.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

public class MTMagicPropsGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private static final String TAG = "MTMagicPropsGameLayer";

    /**
     * These ids sit at offsets 1 to 4 above MT_MAGICPROPS_NOTIFY_DEFAULT in the base class (0x3010
     * = 12304, so 12304 + 1 = 12305). Of the four, only the touch-info id is handled inside this
     * class.
     */
    public static final int MT_MAGICPROPS_NOTIFY_INIT = 12305;
    public static final int MT_MAGICPROPS_NOTIFY_DONE = 12306;
    public static final int MT_MAGICPROPS_NOTIFY_ADDONE = 12307;
    public static final int MT_MAGICPROPS_NOTIFY_TOUCHINFO = 12308;



    /**
     * Every info accepted by addResInfo is appended here, and getResInfoList hands out this same
     * list by reference.
     */
    private List<MTLayerResourceInfo> mResInfoList = new ArrayList<>();
    /**
     * Starts empty, so nativeInit receives "" if init has never been given a valid string.
     */
    private String mInitInfo = "";
    /**
     * Written by onNativeNotify while the sync task in getTouchInfos runs, and read back by
     * getTouchInfos after that task.
     */
    private String m_touchInfo = "";

    public MTMagicPropsGameLayer(MTCocos2dxRender cocosRender) {
        super(cocosRender);
    }

    /**
     * Returns 0 as soon as the native call is queued, before nativeInit has run. A native failure
     * therefore reaches the listener only later, as an error with id 4096.
     */
    public int init(String initInfo) {
        MTLog.i(TAG,"init entry, info:"+initInfo);
        if (m_MTCocosRender == null)
            return -21;

        super.init(initInfo);

        // An invalid string leaves the previous mInitInfo in place, so a second init with bad
        // input re-sends the earlier info.
        if (MTUtils.isValidString(initInfo)) {
            mInitInfo = initInfo;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // mInitInfo is read when the task runs, not when it is queued. An init call made
                // in between changes what an earlier queued task sends.
                int ret = nativeInit(MTMagicPropsGameLayer.this,m_LayerId, mInitInfo);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Unlike the other operations, this queues its native call with runSyncTask. A failing
     * nativeDone is only logged and never reaches the listener, and the method returns 0 either
     * way.
     */
    public int stop() {
        MTLog.i(TAG,"stop entry");
        if (m_MTCocosRender == null)
            return -21;
        super.stop();
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    MTLog.e(TAG,"stop err:"+ret);
                }
            }
        });
        return 0;
    }

    public void release() {
        super.release();
    }

    public int setGameListener(MTBaseGameListener listener) {
        MTLog.i(TAG, "setGameListener entry");
        if (m_MTCocosRender == null)
            return -21;
        // The base class stores the listener before the native call is queued, so an error from
        // nativeSetListener is delivered to the new listener.
        super.setGameListener(listener);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // The layer registers itself as the native listener, which routes native
                // notifications into onNativeNotify.
                int ret = nativeSetListener(MTMagicPropsGameLayer.this,MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    public int addResInfo(final MTLayerResourceInfo info) {
        MTLog.i(TAG,"addResInfo entry");
        // A null info is rejected with -21 and is neither stored nor sent.
        if (m_MTCocosRender == null || info == null)
            return -21;

        // The info is stored before the native call and stays in the list even if nativeAddResInfo
        // later fails.
        mResInfoList.add(info);
        // The info is serialised on the calling thread, so the queued task sends this string
        // regardless of later changes to the info object.
        final String serialInfo = MTLayerResourceInfo.serialInfo(info);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTMagicPropsGameLayer.this,serialInfo);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int resetResInfo() {
        MTLog.i(TAG,"resetResInfo entry");
        if (m_MTCocosRender == null)
            return -21;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeResetResInfo(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int cancelAll() {
        MTLog.i(TAG,"cancelAll entry");
        if (m_MTCocosRender == null)
            return -21;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int cancel() {
        MTLog.i(TAG,"cancel entry");
        if (m_MTCocosRender == null)
            return -21;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int writehTouchInfos(final String fileName) {
        MTLog.i(TAG,"writehTouchInfos entry, fileName:"+fileName);
        // An invalid file name returns -21 without queuing anything; a valid name is passed to
        // native unchanged.
        if (m_MTCocosRender == null || !MTUtils.isValidString(fileName))
            return -21;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeWritehTouchInfos(MTMagicPropsGameLayer.this,fileName);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * The result is whatever onNativeNotify stored under MT_MAGICPROPS_NOTIFY_TOUCHINFO during the
     * sync task.
     */
    public String getTouchInfos() {
        MTLog.i(TAG,"getTouchInfos enter");
        if (m_MTCocosRender == null)
            return "";
        // Cleared first, so if no touch-info notification is delivered, "" is returned rather than
        // an older payload.
        m_touchInfo = "";
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeGetTouchInfos(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return m_touchInfo;
    }

    public List<MTLayerResourceInfo> getResInfoList() {
        return mResInfoList;
    }

    /**
     * Always returns 0. Touch-info payloads are kept here and not forwarded, while any other id
     * goes to the listener if one is set and is otherwise only logged.
     */
    public int onNativeNotify(int id, int value, String desc) {
        MTLog.i(TAG,"native notify id:"+id+", value:"+value+", desc:"+desc);
        switch (id) {
            case MT_MAGICPROPS_NOTIFY_TOUCHINFO:{
                m_touchInfo = desc;
            }break;
            default:{
                if (m_Listener != null)
                    m_Listener.onNotify(id,value,desc);
            }break;
        }
        return 0;
    }

    /**
     * With no listener set, the error is only logged.
     */
    private int onNotifyError(int id, int value) {
        MTLog.e(TAG,"notify error, id:"+id+", value:"+value);
        if (m_Listener != null) {
            m_Listener.onError(id, value);
        }
        return 0;
    }

    /**
     * Builds a description with one game entry at frame rate 16 and no layers. Each call takes a
     * fresh game run id from nextIdA.
     */
    public static MTCocosGameInfo getDefaultStartupScript() {
        MTCocosGameInfo startScript = new MTCocosGameInfo();
        startScript.setVersion("1.2");
        startScript.setScreen_desity(2.625f);
        startScript.setScreen_width(1080);
        startScript.setScreen_height(1920);


        MTCocosGameInfo.GameListBean test1 = new MTCocosGameInfo.GameListBean();
        test1.setGame_type(1);
        test1.setGame_subtype(0);
        test1.setGame_runid(MTCocos2dxRender.nextIdA());
        test1.setGame_id("10000181");
        test1.setGame_name("magicrender");
        test1.setGame_path("");
        test1.setFrameRate(16);
        test1.setGame_interval(0);

        startScript.getGame_list().add(test1);
        return startScript;
    }

    /**
     * Same as getDefaultStartupScript but with frame rate 30 and one layer entry. Layer type 2
     * equals MT_LAYER_TYPE_MAGICPROPS in the base class.
     */
    public static MTCocosGameInfo getMagicPropsDefaultStartupScript() {
        MTCocosGameInfo startScript = new MTCocosGameInfo();
        startScript.setVersion("1.2");
        startScript.setScreen_desity(2.625f);
        startScript.setScreen_width(1080);
        startScript.setScreen_height(1920);


        MTCocosGameInfo.GameListBean test1 = new MTCocosGameInfo.GameListBean();
        test1.setGame_type(1);
        test1.setGame_subtype(0);
        test1.setGame_runid(MTCocos2dxRender.nextIdA());
        test1.setGame_id("10000181");
        test1.setGame_name("magicrender");
        test1.setGame_path("");
        test1.setFrameRate(30);
        test1.setGame_interval(0);

        MTCocosGameInfo.GameListBean.GameLayersBean layerTest1 = new MTCocosGameInfo.GameListBean.GameLayersBean();
        layerTest1.setGame_layer_id("LMagicProps");
        layerTest1.setGame_layer_name("MagicProps");
        // The layer run id comes from nextIdB, the same counter the base constructor uses for
        // m_LayerId.
        layerTest1.setGame_layer_runid(MTCocos2dxRender.nextIdB());
        layerTest1.setGame_layer_type(2);
        layerTest1.setGame_event_type(63);
        layerTest1.setGame_layer_attr("");
        test1.getGame_layers().add(layerTest1);

        startScript.getGame_list().add(test1);

        return startScript;
    }

    //native
    public static native int nativeInit(MTMagicPropsGameLayer inst, int id, String initInfo);
    public static native int nativeDone(MTMagicPropsGameLayer inst);
    public static native int nativeSetListener(MTMagicPropsGameLayer inst,MTGameNativeListener listener);

    public static native int nativeAddResInfo(MTMagicPropsGameLayer inst,String info);
    public static native int nativeResetResInfo(MTMagicPropsGameLayer inst);
    public static native int nativeCancelAll(MTMagicPropsGameLayer inst);
    public static native int nativeCancel(MTMagicPropsGameLayer inst);
    public static native int nativeGetTouchInfos(MTMagicPropsGameLayer inst);
    public static native int nativeWritehTouchInfos(MTMagicPropsGameLayer inst,String fileName);
}
