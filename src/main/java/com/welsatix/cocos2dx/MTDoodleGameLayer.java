/*
 * Java side of a doodle layer in a cocos2d-x render: each public operation returns -21 when the
 * render is missing, otherwise queues the matching native call with runAsyncTask and returns 0
 * before that call has run. A non-zero native result is reported as error id 4096 to both the base
 * listener and the doodle listener. Native code calls back into onNativeNotify, which passes every
 * notification to the same two listeners. stop uses runSyncTask instead and only logs a failure,
 * and two static builders produce default startup descriptions, one with a doodle layer attached.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.doodle.MTDoodleBean;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

public class MTDoodleGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private static final String TAG = "MTDoodleGameLayer";
    /**
     * Holds clones of every bean given to addDoodleInfo, in call order; nothing in this class
     * removes entries, so cancelling doodles leaves the list as it is.
     */
    private List<MTDoodleBean> mDoodleBeanList = new ArrayList<MTDoodleBean>();
    /**
     * Sent to nativeInit; stays empty until init gets a valid string, and a later invalid string
     * keeps the previous value.
     */
    private String mInitInfo = "";
    /**
     * Second listener, set through setDoodleListener, called after the inherited m_Listener for
     * notifications and errors.
     */
    private MTDoobleGameListener m_OwnListener;

    //start for doodle notify
    public static final int MT_DOODLE_NOTIFY_INIT               = 0x3001;
    /**
     * Notification ids that onNativeNotify forwards unchanged; this class never compares against
     * them.
     */
    public static final int MT_DOODLE_NOTIFY_DONE               = 0x3002;
    public static final int MT_DOODLE_NOTIFY_DRAWS              = 0x3003;
    //end for doodle notify

    public interface MTDoobleGameListener{
        /**
         * Receives every native notification and every queued-call failure (id 4096); this class
         * ignores the returned int.
         */
        public int onNotify(int id, int value, String desc);
        public int onError(int id, int errorCode);
    }

    public MTDoodleGameLayer(MTCocos2dxRender render){
        super(render);
    }

    @Override
    public int init(final String initInfo){
        MTLog.i(TAG, "init entry");
        // Nothing is queued when the render is missing, so the caller gets -21 and no listener
        // callback.
        if (m_MTCocosRender == null) {
            return -21;
        }
        super.init(initInfo);

        if(MTUtils.isValidString(initInfo)) {
            mInitInfo = initInfo;
        }
        // The task reads m_LayerId and mInitInfo when it runs, not when it is queued, so a later
        // init before it runs changes what is sent.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int result = nativeInit(MTDoodleGameLayer.this, m_LayerId, mInitInfo);
                if(result != 0) {
                    onNotifyError(4096, result);
                }
            }
        });

        return 0;
    }

    @Override
    public int stop(){
        MTLog.i(TAG, "stop entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        super.stop();
        // Only stop uses runSyncTask; a nativeDone failure is logged and never reaches the
        // listeners.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int result = nativeDone(MTDoodleGameLayer.this);
                if(result != 0) {
                    MTLog.e(TAG, "stop err:"+result);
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
    public int setGameListener(final MTBaseGameListener listener){
        MTLog.i(TAG, "setDoodleListener entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        super.setGameListener(listener);

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // Both listener setters register this object itself as the native listener, so
                // native notifications always arrive in onNativeNotify whichever Java listener was
                // set.
                int ret = nativeSetListener(MTDoodleGameLayer.this, MTDoodleGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    public int setDoodleListener(final MTDoobleGameListener listener){
        MTLog.i(TAG, "setDoodleListener entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        // Replaces any earlier doodle listener; passing null stops callbacks to it while
        // m_Listener keeps receiving them.
        m_OwnListener  = listener;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetListener(MTDoodleGameLayer.this, MTDoodleGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    public int addDoodleInfo(final MTDoodleBean bean){
        MTLog.i(TAG, "addDoodleInfo entry");
        if (m_MTCocosRender == null || bean == null) {
            return -21;
        }
        // The clone, not the caller's bean, is both stored and read by the task.
        final MTDoodleBean inBean = bean.clone();
        mDoodleBeanList.add(inBean);

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = 0;
                // A valid path picks the short native call with only giftid and path; with an
                // empty path, for example, type, giftid, animFile and animList go to
                // nativeAddDoodleInfo instead.
                if(MTUtils.isValidString(inBean.path)) {
                    ret = nativeAddDoodleInfoEx(MTDoodleGameLayer.this, inBean.giftid, inBean.path);
                } else {
                    ret = nativeAddDoodleInfo(MTDoodleGameLayer.this, inBean.type, inBean.giftid, inBean.animFile, inBean.animList);
                }

                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    public int cancelAllDoodle(){
        MTLog.i(TAG, "cancelAllDoodle entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAllDoodle(MTDoodleGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    public int cancelDoodle(){
        MTLog.i(TAG, "cancelDoodle entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelDoodle(MTDoodleGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    /**
     * Returns the live list rather than a copy, so changes by the caller alter what this layer
     * holds.
     */
    public List<MTDoodleBean> getDoodleBeans(){
        return mDoodleBeanList;
    }

    @Override
    public int onNativeNotify(int id, final int value, final String desc) {
        MTLog.i(TAG, "native notify id:"+ id + ", value:" + value + ", desc:" + desc);
        // Base listener first, then the doodle listener; either may be null and is then skipped.
        if(m_Listener != null) {
            m_Listener.onNotify(id, value, desc);
        }

        if(m_OwnListener != null) {
            m_OwnListener.onNotify(id, value, desc);
        }

        return 0;
    }

    /**
     * Runs inside queued tasks, so listeners get errors on the thread that runs the render tasks,
     * not on the thread that made the request.
     */
    private int onNotifyError(int msgId, int errorCode){
        MTLog.e(TAG, "notify error, id:"+ msgId + ", value:" + errorCode);
        if(m_Listener != null) {
            m_Listener.onError(msgId, errorCode);
        }

        if(m_OwnListener != null) {
            m_OwnListener.onError(msgId, errorCode);
        }

        return 0;
    }

    /**
     * One scene with no layers at 16 fps, 1080x1920 at density 2.625; every call takes a fresh
     * scene run id from nextIdA.
     */
    public static MTCocosGameInfo getDefaultStartupScript(){
        MTCocosGameInfo gameInfo = new MTCocosGameInfo();
        gameInfo.setVersion("1.2");
        gameInfo.screen_desity = 2.625F;
        //default screen_width:1080; screen_height:1920;
        gameInfo.screen_width = 1080;
        gameInfo.screen_height = 1920;

        MTCocosGameInfo.GameListBean scene = new MTCocosGameInfo.GameListBean();
        scene.game_type = 1;
        scene.game_subtype = 0;
        scene.game_runid = MTCocos2dxRender.nextIdA();
        scene.game_id = "10000180";
        scene.game_name = "magicrender";
        scene.game_path = "";
        scene.frameRate = 16;

        gameInfo.game_list.add(scene);
        return gameInfo;
    }

    /**
     * Same scene at 30 fps plus one layer "LDoodle" of type 2 and event type 63, with its own run
     * id from nextIdB.
     */
    public static MTCocosGameInfo getDoodleDefaultStartupScript(){
        MTCocosGameInfo gameInfo = new MTCocosGameInfo();
        gameInfo.setVersion("1.2");
        gameInfo.screen_desity = 2.625F;
        //default screen_width:1080; screen_height:1920;
        gameInfo.screen_width = 1080;
        gameInfo.screen_height = 1920;

        MTCocosGameInfo.GameListBean scene = new MTCocosGameInfo.GameListBean();
        scene.game_type = 1;
        scene.game_subtype = 0;
        scene.game_runid = MTCocos2dxRender.nextIdA();
        scene.game_id = "10000180";
        scene.game_name = "magicrender";
        scene.game_path = "";
        scene.frameRate = 30;
        MTCocosGameInfo.GameListBean.GameLayersBean layer = new MTCocosGameInfo.GameListBean.GameLayersBean();
        layer.game_layer_id = "LDoodle";
        layer.game_layer_name = "Doodle";
        layer.game_layer_runid = MTCocos2dxRender.nextIdB();
        layer.game_layer_type = 2;

        layer.game_event_type = 63;
        layer.game_layer_attr = "";
        scene.game_layers.add(layer);

        gameInfo.game_list.add(scene);
        return gameInfo;
    }

    /**
     * Callers treat 0 as success and any other value as an error code.
     */
    static public native int nativeInit(MTDoodleGameLayer obj, int layeId, String initInfo);

    static public native int nativeDone(MTDoodleGameLayer obj);

    static public native int nativeSetListener(MTDoodleGameLayer obj, MTGameNativeListener listener);

    /**
     * addDoodleInfo passes giftid, animFile and animList in the owner, taskName and resPath
     * positions.
     */
    static public native int nativeAddDoodleInfo(MTDoodleGameLayer obj, int doodleType, String owner, String taskName, String resPath);

    static public native int nativeAddDoodleInfoEx(MTDoodleGameLayer obj, String owner, String taskName);

    static public native int nativeCancelAllDoodle(MTDoodleGameLayer obj);

    static public native int nativeCancelDoodle(MTDoodleGameLayer obj);
}
