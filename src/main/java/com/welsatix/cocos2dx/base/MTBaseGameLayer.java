/*
 * Base for layers bound to either a cocos render or an ogre render. Each constructor sets exactly
 * one of the two render fields and draws a layer id from MTCocos2dxRender.nextIdB. The lifecycle
 * methods here only return 0 or store the listener, so subclasses override them and call super to
 * keep m_Listener set.
 */
package com.welsatix.cocos2dx.base;

import com.welsatix.ogre.MTOgreRender;
import com.welsatix.utils.MTLog;

import org.cocos2dx.lib.MTCocos2dxRender;

public abstract class MTBaseGameLayer {
    private static final String TAG = "MTBaseGameLayer";

    public static final int MT_LAYER_TYPE_NONE = 0;
    public static final int MT_LAYER_TYPE_DOODLE = 1;
    public static final int MT_LAYER_TYPE_MAGICPROPS = 2;
    public static final int MT_LAYER_TYPE_GESTURE = 3;

    /**
     * The notification bases are spaced 0x10 apart, and the doodle base shares the default value
     * 0x3000.
     */
    protected static final int MT_BASEGAME_NOTIFY_DEFAULT = 0x3000;
    protected static final int MT_DOODLE_NOTIFY_DEFAULT = MT_BASEGAME_NOTIFY_DEFAULT;
    protected static final int MT_MAGICPROPS_NOTIFY_DEFAULT = 0x3010;
    protected static final int MT_GESTURE_NOTIFY_DEFAULT = 0x3020;
    protected static final int MT_FINGERGAME_NOTIFY_DEFAULT = 0x3030;
    protected static final int MT_SENSOR_NOTIFY_DEFAULT = 0x3040;
    protected static final int MT_FRUITCUT_NOTIFY_DEFAULT = 0x3050;

    protected MTCocos2dxRender m_MTCocosRender;
    protected MTOgreRender m_OgreRender;
    protected int m_RunState = 0;
    protected MTBaseGameListener m_Listener;
    /**
     * Assigned once in whichever constructor runs. Because ids come from nextIdB, layers get
     * distinct ids as long as that counter does not repeat.
     */
    protected final int m_LayerId;
    protected int m_LayerType = MT_LAYER_TYPE_NONE;

    public MTBaseGameLayer(MTOgreRender ogreRender) {
        m_LayerId = MTCocos2dxRender.nextIdB();
        m_OgreRender = ogreRender;
        MTLog.i(TAG,"ogre layer id:"+m_LayerId);
    }

    public MTBaseGameLayer(MTCocos2dxRender cocosRender) {
        m_LayerId = MTCocos2dxRender.nextIdB();
        m_MTCocosRender = cocosRender;
        MTLog.i(TAG,"cocos layer id:"+m_LayerId);
    }

    /**
     * Only this overload stores the listener. The single-argument init leaves m_Listener
     * unchanged.
     */
    public int init(String args, MTBaseGameListener listener) {
        m_Listener = listener;
        return 0;
    }
    public int init(String args) {
        return 0;
    }

    public void release() {
    }

    public int start() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int setGameListener(MTBaseGameListener listener) {
        m_Listener = listener;
        return 0;
    }

    public void setLayerType(int type) {
        m_LayerType = type;
    }

    public int getLayerType() {
        return m_LayerType;
    }

    /**
     * Builds one game entry at frame rate 16 with no layers. It differs from
     * MTMagicPropsGameLayer.getDefaultStartupScript only in game_id.
     */
    public static MTCocosGameInfo getStartupScript() {
        MTCocosGameInfo startScript = new MTCocosGameInfo();
        startScript.setVersion("1.2");
        startScript.setScreen_desity(2.625f);
        startScript.setScreen_width(1080);
        startScript.setScreen_height(1920);


        MTCocosGameInfo.GameListBean test1 = new MTCocosGameInfo.GameListBean();
        test1.setGame_type(1);
        test1.setGame_subtype(0);
        test1.setGame_runid(MTCocos2dxRender.nextIdA());
        test1.setGame_id("10000182");
        test1.setGame_name("magicrender");
        test1.setGame_path("");
        test1.setFrameRate(16);
        test1.setGame_interval(0);



        startScript.getGame_list().add(test1);
        return startScript;
    }
}
