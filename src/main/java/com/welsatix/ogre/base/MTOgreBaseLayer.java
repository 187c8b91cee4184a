/*
 * Base class for render layers: it records the owning MTOgreRender and a layer id taken from
 * MTOgreRender.getLayerIndex at construction, then, at init, the render window, the listener and
 * the init text. In this class start, stop and release do nothing, and start and stop return 0.
 * setViewport packs its rectangle into MTLayerSettings JSON and returns whatever doSettings
 * returns for it. Here doSettings ignores its argument and returns -22, so setViewport returns -22
 * unless a subclass overrides doSettings.
 */
package com.welsatix.ogre.base;

import com.welsatix.ogre.MTOgreRender;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;
import com.bribenor.EngineSurfaceTextureBaseSurface;

public class MTOgreBaseLayer {

    protected MTOgreRender m_OgreRender;
    protected MTOgreRenderWindow m_RenderWindow;
    protected int m_RunState = 0;

    /**
     * Notification base codes; no two values are equal, and two pairs are declared out of numeric
     * order, so compare them by value rather than by position.
     */
    protected static final int MT_OGRE_NOTIFY_DEFAULT = 0x4000;
    protected static final int MT_OGREPU_NOTIFY_DEFAULT = 0x4010;
    protected static final int MT_OGRE_GESTURE_NOTIFY_DEFAULT = 0x4020;
    protected static final int MT_OGRE_DOODLE_NOTIFY_DEFAULT = 0x4030;
    protected static final int MT_OGRE_ENTITY_NOTIFY_DEFAULT = 0x4040;
    protected static final int MT_OGRE_RADARPACKET_NOTIFY_DEFAULT = 0x4060;
    protected static final int MT_OGRE_ARPACKET_NOTIFY_DEFAULT = 0x4050;
    protected static final int MT_OGRE_PHYSIC_NOTIFY_DEFAULT = 0x4070;
    protected static final int MT_OGRE_INTERACTION_NOTIFY_DEFAULT = 0x4080;
    protected static final int MT_OGRE_CUBEMAP_NOTIFY_DEFAULT = 0x40A0;
    protected static final int MT_OGRE_SKELETALANIME_NOTIFY_DEFAULT = 0x4090;
    protected static final int MT_OGRE_VOX_NOTIFY_DEFAULT = 0x40B0;
    protected static final int MT_OGRE_CARTOON_NOTIFY_DEFAULT = 0x40C0;
    protected static final int MT_OGRE_IBBALL_NOTIFY_DEFAULT = 0x4100;
    protected static final int MT_OGRE_XTRA_NOTIFY_DEFAULT = 0x4200;

    /**
     * Resource notification pair; the done code is the init code plus one.
     */
    public static final int MT_OGRE_RESOURCE_INIT       = 0x00013000;
    public static final int MT_OGRE_RESOURCE_DONE       = 0x00013001;

    /**
     * Moveable style codes 1, 2 and 3.
     */
    public static final int MT_MOVEABLE_STYLE_ANIMATION = 0x00000001;
    public static final int MT_MOVEABLE_STYLE_MATERIAL = 0x00000002;
    public static final int MT_MOVEABLE_STYLE_MESH = 0x00000003;

    public static final int MT_LAYER_TYPE_NONE = 0x00000000;

    private static final String TAG = "MTOgreBaseLayer";

    protected String m_InitInfo = "";
    /**
     * Final, and assigned once in the constructor from MTOgreRender.getLayerIndex.
     */
    protected final int m_LayerId;
    protected int m_LayerType = MT_LAYER_TYPE_NONE;
    protected MTOgreBaseListener m_Listener;
    private EngineSurfaceTextureBaseSurface mEngineSurfaceTextureBaseSurface;



    public MTOgreBaseLayer(MTOgreRender mOgreRender) {
        m_LayerId = MTOgreRender.getLayerIndex();
        m_OgreRender = mOgreRender;
        MTLog.i(TAG, "ogre layer id:"+m_LayerId);
    }

    public int init(String initInfo, MTOgreRenderWindow ogreRenderWindow, MTOgreBaseListener listener) {
        // Text rejected by MTUtils.isValidString leaves m_InitInfo at its previous value,
        // initially empty, while the window and listener are replaced unconditionally, null
        // included; the method always returns 0.
        if( MTUtils.isValidString(initInfo) ) {
            m_InitInfo = initInfo;
        }

        m_RenderWindow = ogreRenderWindow;
        m_Listener = listener;

        return 0;
    }

    public int setListener(MTOgreBaseListener listener) {
        m_Listener = listener;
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

    /**
     * Example: setViewport(0, 0, 0.5f, 1) serialises viewX 0, viewY 0, viewWidth 0.5 and
     * viewHeight 1 along with the default viewMode 0 and version "1.0"; if serialisation fails,
     * doSettings receives null.
     */
    public int setViewport(float x, float y, float width, float height) {
        MTLayerSettings settings = new MTLayerSettings();
        settings.setViewX(x);
        settings.setViewY(y);
        settings.setViewWidth(width);
        settings.setViewHeight(height);
        return doSettings(MTLayerSettings.serialInfo(settings));
    }

    public void setEngineSurfaceTextureBaseSurface(EngineSurfaceTextureBaseSurface engineSurfaceTextureBaseSurface) {
        this.mEngineSurfaceTextureBaseSurface = engineSurfaceTextureBaseSurface;
    }

    public EngineSurfaceTextureBaseSurface getEngineSurfaceTextureBaseSurface() {
        return this.mEngineSurfaceTextureBaseSurface;
    }

    /**
     * Returns -22 without reading settings.
     */
    public int doSettings(String settings) {
        return -22;
    }
}
