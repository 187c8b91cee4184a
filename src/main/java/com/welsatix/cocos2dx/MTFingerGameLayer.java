/*
 * Java side of a finger-game layer in a cocos2d-x render: public calls return -21 when no render
 * is present, otherwise queue a native call with runAsyncTask and return 0 at once, and a non-zero
 * native result reaches the listener as error 4096. Resources can be added as a whole holder, as
 * single objects, or as strings; the holder and object forms also keep entries in m_ResHolder for
 * getResInfoList. Native notifications come back through onNativeNotify, which logs tip-info text
 * and forwards every id to the listener. stop alone uses runSyncTask and only logs a failure.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.base.MTLayerResHolder;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

public class MTFingerGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private static final String TAG = "MTFingerGameLayer";
    /**
     * Declared in this class, so it hides any inherited field of the same name; setGameListener
     * writes only this field and never calls super.setGameListener.
     */
    private MTBaseGameListener m_Listener;

    //start for FingerGame notify
    public static final int MT_FINGERGAME_NOTIFY_INIT               = 0x3031;
    /**
     * Notification ids; onNativeNotify handles only TIPINFO specially, by logging its text before
     * forwarding.
     */
    public static final int MT_FINGERGAME_NOTIFY_DONE               = 0x3032;
    public static final int MT_FINGERGAME_NOTIFY_ADDONE             = 0x3033;
    public static final int MT_FINGERGAME_NOTIFY_TIPINFO            = 0x3034;

    //end for FingerGame notify

    private MTLayerResHolder m_ResHolder = new MTLayerResHolder();
    /**
     * Holds the last valid string given to init and is empty before that; nativeInit reads it when
     * the queued task runs.
     */
    private String mInitInfo = "";

    public MTFingerGameLayer(MTCocos2dxRender render){
        super(render);
    }

    @Override
    public int init(final String initInfo){
        MTLog.i(TAG, "init entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        super.init(initInfo);

        if(MTUtils.isValidString(initInfo)) {
            mInitInfo = initInfo;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // m_LayerId and mInitInfo are read when the task runs, not when init is called.
                int result = nativeInit(MTFingerGameLayer.this, m_LayerId, mInitInfo);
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
        // Unlike the other calls this uses runSyncTask, and a nativeDone failure is only logged,
        // not passed to the listener.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int result = nativeDone(MTFingerGameLayer.this);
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
        MTLog.i(TAG, "setGameListener entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        // Replaces any earlier listener; with null, notifications and errors are still logged but
        // go nowhere else.
        m_Listener  = listener;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // Registers this object as the native listener, so native notifications always
                // come back through onNativeNotify.
                int ret = nativeSetListener(MTFingerGameLayer.this, MTFingerGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        MTLog.i(TAG, "setGameListener end");

        return 0;
    }

    public int addResInfos(MTLayerResHolder resHolder){
        MTLog.i(TAG, "addResInfos entry");
        if(m_MTCocosRender == null || resHolder == null) {
            return -21;
        }

        // The caller's holder is passed to m_ResHolder.set, then m_ResHolder is serialized and
        // sent as one string; the result is that of addResInfo(String), so -21 if serialization
        // yields an invalid string.
        m_ResHolder.set(resHolder);
        return addResInfo(MTLayerResHolder.serialInfo(m_ResHolder));
    }

    public int addResInfo(MTLayerResourceInfo resInfo){
        MTLog.i(TAG, "addResInfo entry");
        if(m_MTCocosRender == null || resInfo == null) {
            return -21;
        }
        // The entry is appended only once its serialized string is accepted. It stays in the list
        // if the native add fails later.
        int ret = addResInfo(MTLayerResourceInfo.serialInfo(resInfo));
        if(ret == 0) {
            m_ResHolder.resbeans.add(resInfo);
        }
        return ret;
    }

    public int addResInfo(final String info){
        MTLog.i(TAG, "addResInfo entry, info:" + info);
        // An invalid string returns -21 before anything is queued; addResInfo(MTLayerResourceInfo)
        // uses this result to decide whether to record the entry.
        if(m_MTCocosRender == null || !MTUtils.isValidString(info)) {
            return -21;
        }

        // info is captured as given, so the native call receives exactly the string logged above.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTFingerGameLayer.this, info);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        MTLog.i(TAG, "addResInfo end");

        return 0;
    }

    public int cancelAll(){
        MTLog.i(TAG, "cancelAll entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTFingerGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    public int cancel(){
        MTLog.i(TAG, "cancel entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTFingerGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    /**
     * Returns the holder's live list, not a copy; the caller's changes alter what this layer
     * holds.
     */
    public List<MTLayerResourceInfo> getResInfoList(){
        return m_ResHolder.resbeans;
    }

    @Override
    public int onNativeNotify(int id, final int value, final String desc) {
        MTLog.i(TAG, "native notify id:"+ id + ", value:" + value + ", desc:" + desc);
        // Only the tip-info id gets extra logging; every id, known or not, still reaches the
        // listener below.
        switch (id){
            case MT_FINGERGAME_NOTIFY_TIPINFO:
                MTLog.i(TAG, "tip info:"+ desc);
                break;

            default:
                break;
        }

        if(m_Listener != null) {
            m_Listener.onNotify(id, value, desc);
        }

        return 0;
    }

    /**
     * Called from queued tasks, so the listener gets errors on the thread that runs render tasks;
     * with no listener the error is only logged.
     */
    private int onNotifyError(int msgId, int errorCode){
        MTLog.e(TAG, "notify error, id:"+ msgId + ", value:" + errorCode);
        if(m_Listener != null) {
            m_Listener.onError(msgId, errorCode);
        }

        return 0;
    }

    /**
     * Both edges are sent unchanged; no order between minEdge and maxEdge and no range are checked
     * here.
     */
    public int setRegion(final int minEdge, final int maxEdge){
        MTLog.i(TAG, "setRegion entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetRegion(MTFingerGameLayer.this, minEdge, maxEdge);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    /**
     * The action id goes unchanged to nativeCheckAction; its outcome reaches Java only as an error
     * callback or a later native notification.
     */
    public int checkAction(final int action){
        MTLog.i(TAG, "checkSprite entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCheckAction(MTFingerGameLayer.this, action);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    /**
     * path is sent without the isValidString check used in addResInfo(String); start point,
     * destination and duration pass straight to native code.
     */
    public int addResFile(final String path, final int action, final float startX, final float startY, final float dstX, final float dstY, final float duration){
        MTLog.i(TAG, "addResFile entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResFile(MTFingerGameLayer.this, path, action, startX, startY, dstX, dstY, duration);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    /**
     * Queued after any earlier requests on the same render queue; a non-zero native result reaches
     * the listener as error 4096.
     */
    public int launch(){
        MTLog.i(TAG, "addAnimSprite entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeLaunch(MTFingerGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }

            }
        });

        return 0;
    }

    /**
     * One scene with no layers at 16 fps and interval 0, 1080x1920 at density 2.625; every call
     * takes a fresh scene run id from nextIdA.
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
        scene.game_id = "10000182";
        scene.game_name = "magicrender";
        scene.game_path = "";
        scene.frameRate = 16;
        scene.game_interval = 0;

        gameInfo.game_list.add(scene);
        return gameInfo;
    }

    /**
     * Same scene at 30 fps plus one layer "LFinger" of type 2 and event type 63, with its own run
     * id from nextIdB.
     */
    public static MTCocosGameInfo getMagicPropsDefaultStartupScript(){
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
        scene.game_id = "10000182";
        scene.game_name = "magicrender";
        scene.game_path = "";
        scene.frameRate = 30;
        scene.game_interval = 0;

        MTCocosGameInfo.GameListBean.GameLayersBean layer = new MTCocosGameInfo.GameListBean.GameLayersBean();
        layer.game_layer_id = "LFinger";
        layer.game_layer_name = "Finger";
        layer.game_layer_runid = MTCocos2dxRender.nextIdB();
        layer.game_layer_type = 2;

        layer.game_event_type = 63;
        layer.game_layer_attr = "";
        scene.game_layers.add(layer);

        gameInfo.game_list.add(scene);
        return gameInfo;
    }

    /**
     * Callers treat 0 as success and any other value as an error code reported as id 4096.
     */
    static public native int nativeInit(MTFingerGameLayer obj, int layeId, String initInfo);

    static public native int nativeDone(MTFingerGameLayer obj);

    static public native int nativeSetListener(MTFingerGameLayer obj, MTGameNativeListener listener);

    static public native int nativeAddResInfo(MTFingerGameLayer obj, String animSprite);

    static public native int nativeCancel(MTFingerGameLayer obj);

    static public native int nativeCancelAll(MTFingerGameLayer obj);

    static public native int nativeSetRegion(MTFingerGameLayer obj, int minEdge, int maxEdge);

    static public native int nativeCheckAction(MTFingerGameLayer obj, int actionId);

    /**
     * actionId and the coordinates come straight from addResFile; startX and startY are the start
     * point and dstX and dstY the destination.
     */
    static public native int nativeAddResFile(MTFingerGameLayer obj, String path, int actionId,
                                              float startX, float startY, float dstX, float dstY,
                                              float duration);

    static public native int nativeLaunch(MTFingerGameLayer obj);
}
