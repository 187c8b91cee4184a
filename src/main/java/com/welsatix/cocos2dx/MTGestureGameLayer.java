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

public class MTGestureGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private static final String TAG = "MTGestureGameLayer";

    public static final int MT_GESTURE_NOTIFY_INIT = 0x3021;
    public static final int MT_GESTURE_NOTIFY_DONE = 0x3022;
    public static final int MT_GESTURE_NOTIFY_ADDONE = 0x3023;
    public static final int MT_GESTURE_NOTIFY_TIPINFO = 0x3024;

    /**
     * Local record of resources sent to native code. getResInfoList hands out its list itself, so
     * callers see and change the same list and not a copy.
     */
    private MTLayerResHolder m_ResHolder = new MTLayerResHolder();

    /**
     * Holds the last valid init string, starting empty. An invalid string passed to init keeps the
     * earlier value.
     */
    private String mInitInfo = "";

    public MTGestureGameLayer(MTCocos2dxRender cocos2dxRender) {
        super(cocos2dxRender);
    }

    @Override
    public int init(final String initinfo) {
        MTLog.i(TAG, "init entry");
        // -21 is this class's single code for a missing render or a rejected argument.
        if (null == m_MTCocosRender) {
            return -21;
        }
        super.init(initinfo);
        if (MTUtils.isValidString(initinfo)) {
            mInitInfo = initinfo;
        }
        // The task reads mInitInfo when it runs, not when it is queued. A second init with a valid
        // string before then would send the newer string, along with the current m_LayerId.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeInit(MTGestureGameLayer.this, m_LayerId, mInitInfo);
                if (0 != ret) {
                    onNotifyError(4096, ret);
                }
            }
        });
        // The native result is not awaited here, so a 0 return does not mean nativeInit succeeded.
        return 0;
    }

    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (null == m_MTCocosRender) {
            return -21;
        }
        super.stop();
        // Unlike the other calls, stop uses runSyncTask, and a nonzero nativeDone result is only
        // logged and never reaches the listener. Base stop runs first, and stop returns 0 either
        // way.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTGestureGameLayer.this);
                if (0 != ret) {
                    MTLog.e(TAG, "stop err:" + ret);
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
    public int setGameListener(MTBaseGameListener gameListener) {
        MTLog.i(TAG, "setGameListener entry");
        if (null == m_MTCocosRender) {
            return -21;
        }
        // The base class keeps the listener. The queued native call then registers this object, so
        // later native events reach onNativeNotify and are forwarded to that listener.
        super.setGameListener(gameListener);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetListener(MTGestureGameLayer.this, MTGestureGameLayer.this);
                if (0 != ret) {
                    onNotifyError(4096, ret);
                }
            }
        });
        MTLog.i(TAG, "setGameListener end");
        return 0;
    }

    /**
     * Named addResInfos here, but it feeds the same string path as addResInfo.
     */
    public int addResInfos(MTLayerResHolder resholder) {
        MTLog.i(TAG, "addResInfos entry");
        if (null == m_MTCocosRender || resholder == null) {
            return -21;
        }
        // The incoming holder is passed to the local holder's set. The whole local holder, not
        // just the new beans, is then serialized and sent in one string.
        m_ResHolder.set(resholder);
        String info = MTLayerResHolder.serialInfo(m_ResHolder);
        return addResInfo(info);
    }

    public int addResInfo(MTLayerResourceInfo resbean) {
        MTLog.i(TAG, "addResInfo entry");
        if (null == m_MTCocosRender || resbean == null) {
            return -21;
        }
        // The bean is kept only once its serialized string is accepted. It stays in the local
        // list even if the native add later fails.
        String info = MTLayerResourceInfo.serialInfo(resbean);
        int ret = addResInfo(info);
        if (0 == ret) {
            m_ResHolder.resbeans.add(resbean);
        }
        return ret;
    }

    public int addResInfo(final String info) {
        MTLog.i(TAG, "addResInfo entry, info:" + info);
        // A missing render or a string that MTUtils.isValidString rejects gives -21 and queues
        // nothing.
        if (null == m_MTCocosRender || !MTUtils.isValidString(info)) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTGestureGameLayer.this, info);
                if (0 != ret) {
                    onNotifyError(4096, ret);
                }
            }
        });

        MTLog.i(TAG, "addResInfo end");
        return 0;
    }

    /**
     * Queues nativeCancelAll and returns 0 right away. A failure comes back only as onError(4096,
     * code), and the local resource list is not touched.
     */
    public int cancelAll() {
        MTLog.i(TAG, "cancelAll entry");
        if (null == m_MTCocosRender) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTGestureGameLayer.this);
                if (0 != ret) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * Works like cancelAll but queues nativeCancel. The local resource list stays as it is here
     * too.
     */
    public int cancel() {
        MTLog.i(TAG, "cancel entry");
        if (null == m_MTCocosRender) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTGestureGameLayer.this);
                if (0 != ret) {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    public List<MTLayerResourceInfo> getResInfoList() {
        return m_ResHolder.resbeans;
    }

    @Override
    public int onNativeNotify(int id, int value, String reason) {
        MTLog.i(TAG, "native notify id:" + id + ", value:" + value + ", desc:" + reason);
        // TIPINFO only gets an extra log line. Every id, this one included, is then forwarded
        // unchanged to the listener when one is set.
        switch (id) {
            case MT_GESTURE_NOTIFY_TIPINFO:
                MTLog.i(TAG, "tip info:" + reason);
                break;
        }
        if (null != m_Listener) {
            m_Listener.onNotify(id, value, reason);
        }
        return 0;
    }

    /**
     * Every failed queued native call ends here with what fixed at 4096 and the native code as
     * ret. For example, nativeCancel returning 3 becomes onError(4096, 3).
     */
    private int onNotifyError(int what, int ret) {
        MTLog.e(TAG, "notify error, id:" + what + ", value:" + ret);
        if (null != m_Listener) {
            m_Listener.onError(what, ret);
        }
        return 0;
    }

    /**
     * Sets 16 frames per second and adds no layer entry to the game, so the game list holds one
     * game with an empty layer list. The run id comes from MTCocos2dxRender.nextIdA on each call.
     */
    public static MTCocosGameInfo getDefaultStartupScript() {
        MTCocosGameInfo gameinfo = new MTCocosGameInfo();
        gameinfo.setVersion("1.2");
        gameinfo.screen_desity = 2.625f;
        gameinfo.screen_width = 1080;
        gameinfo.screen_height = 1920;


        MTCocosGameInfo.GameListBean gamelistbean = new MTCocosGameInfo.GameListBean();
        gamelistbean.game_type = 1;
        gamelistbean.game_subtype = 0;
        gamelistbean.game_runid = MTCocos2dxRender.nextIdA();
        gamelistbean.game_id = "10000182";
        gamelistbean.game_name = "magicrender";
        gamelistbean.game_path = "";
        gamelistbean.frameRate = 16;
        gamelistbean.game_interval = 0;

        gameinfo.game_list.add(gamelistbean);

        return gameinfo;
    }


    /**
     * Same screen and game fields as getDefaultStartupScript, except 30 frames per second. It adds
     * one layer entry for the gesture layer, whose run id is drawn from MTCocos2dxRender.nextIdB
     * on each call.
     */
    public static MTCocosGameInfo getMagicPropsDefaultStartupScript() {
        MTCocosGameInfo gameinfo = new MTCocosGameInfo();
        gameinfo.setVersion("1.2");
        gameinfo.screen_desity = 2.625f;
        gameinfo.screen_width = 1080;
        gameinfo.screen_height = 1920;


        MTCocosGameInfo.GameListBean gamelistbean = new MTCocosGameInfo.GameListBean();
        gamelistbean.game_type = 1;
        gamelistbean.game_subtype = 0;
        gamelistbean.game_runid = MTCocos2dxRender.nextIdA();
        gamelistbean.game_id = "10000182";
        gamelistbean.game_name = "magicrender";
        gamelistbean.game_path = "";
        gamelistbean.frameRate = 30;
        gamelistbean.game_interval = 0;

        MTCocosGameInfo.GameListBean.GameLayersBean gamelayersbean = new MTCocosGameInfo.GameListBean.GameLayersBean();
        gamelayersbean.game_layer_id = "LGesture";
        gamelayersbean.game_layer_name = "Gesture";
        gamelayersbean.game_layer_runid = MTCocos2dxRender.nextIdB();
        gamelayersbean.game_layer_type = 2;
        gamelayersbean.game_event_type = 63;
        gamelayersbean.game_layer_attr = "";

        gamelistbean.game_layers.add(gamelayersbean);

        gameinfo.game_list.add(gamelistbean);

        return gameinfo;
    }

    public static native int nativeInit(MTGestureGameLayer listener, int layerId, String intinfo);
    public static native int nativeDone(MTGestureGameLayer listener);
    public static native int nativeSetListener(MTGestureGameLayer listener, MTGameNativeListener nativeListener);
    public static native int nativeAddResInfo(MTGestureGameLayer listener, String info);
    public static native int nativeCancelAll(MTGestureGameLayer listener);
    public static native int nativeCancel(MTGestureGameLayer listener);

}
