/*
 * Gesture layer that forwards its lifecycle, settings and resource lists to native code through
 * the MTOgreRender task runners, and relays native callbacks to the base layer's listener. init
 * and stop wrap nativeInit and nativeDone. doSettings, the addResInfo overloads and cancelAll each
 * hand one native call to runAsyncTask and return 0 without waiting; a layer without a render gets
 * -21 instead. Both object overloads of addResInfo record resources in m_ResHolder, serialize them
 * with MTResourceInfoHolder.serialInfo and pass the result to the string overload, the only one
 * that schedules nativeAddResInfo. Native failures from init, addResInfo and cancelAll reach the
 * listener as notify id 4096, while doSettings and stop only log them.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTResourceInfo;
import com.welsatix.ogre.base.MTResourceInfoHolder;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTOgreGestureLayer extends MTOgreBaseLayer implements MTOgreNativeListener {

    private static final String TAG = "MTOgreGestureLayer";
    public static final int MT_OGRE_GESTURE_NOTIFY_INIT		= 16417;
    public static final int MT_OGRE_GESTURE_NOTIFY_READY 	= 16418;
    public static final int MT_OGRE_GESTURE_NOTIFY_STOP 	= 16419;
    public static final int MT_OGRE_GESTURE_NOTIFY_DONE 	= 16420;
    public static final int MT_OGRE_GESTURE_NOTIFY_ADDONE 	= 16421;
    public static final int MT_OGRE_GESTURE_NOTIFY_TIPINFO 	= 16422;

    /**
     * Java-side record of the resources sent to native. The holder overload of addResInfo replaces
     * its contents and the single-resource overload appends to it. It is created in the
     * constructor, so it is never null.
     */
    private MTResourceInfoHolder m_ResHolder;
    public MTOgreGestureLayer(MTOgreRender render) {
        super(render);
        m_ResHolder = new MTResourceInfoHolder();
    }

    @Override
    public int init(String info, final MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTLog.i(TAG, "init entry");
        if (m_OgreRender == null)
            return -21;
        super.init(info, window, listener);
        // Read on the caller's thread into a final local so the Runnable can capture it.
        final int wndId = window.getWindowId();
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeInit(m_LayerId, m_InitInfo, MTOgreGestureLayer.this, wndId);
                if (ret != 0)
                    onNotifyError(ret);
            }
        });
        return 0;
    }

    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (m_OgreRender == null)
            return -21;
        super.stop();
        m_OgreRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeDone();
                if (ret != 0)
                    MTLog.e(TAG, "stop err:" + ret);
            }
        });
        return 0;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public int doSettings(final String info) {
        MTLog.i(TAG, "setLayerInfo entry");
        if (m_OgreRender == null)
            return -21;
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeDoSettings(info);
                // A native settings failure is only logged here and is not passed to the listener.
                if (ret != 0)
                    MTLog.e(TAG, "stop err:" + ret);
            }
        });
        return 0;
    }

    public int addResInfo(MTResourceInfoHolder resources) {
        MTLog.i(TAG, "addResInfos entry");
        if (m_OgreRender == null || resources == null)
            return -21;
        // m_ResHolder is updated before the string is validated. If serialization yields a string
        // that fails isValidString, the method returns -21 with m_ResHolder already changed.
        m_ResHolder.set(resources);
        String info = MTResourceInfoHolder.serialInfo(resources);
        return addResInfo(info);
    }

    public int addResInfo(MTResourceInfo resource) {
        MTLog.i(TAG, "addResInfo entry");
        if (m_OgreRender == null || resource == null)
            return -21;
        m_ResHolder.addResInfo(resource);
        // Only the new resource is serialized and sent, wrapped in a fresh one-element holder,
        // while m_ResHolder keeps the full accumulated set.
        MTResourceInfoHolder resources = new MTResourceInfoHolder();
        resources.addResInfo(resource);
        String info = MTResourceInfoHolder.serialInfo(resources);
        return addResInfo(info);
    }

    public int addResInfo(final String info) {
        MTLog.i(TAG, "addResInfo entry, info:" + info);
        // Null strings, and any string MTUtils.isValidString rejects, return -21 before anything
        // is scheduled.
        if (m_OgreRender == null || !MTUtils.isValidString(info))
            return -21;
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeAddResInfo(info);
                if (ret != 0)
                    onNotifyError(ret);
            }
        });
        MTLog.i(TAG, "addResInfo end");
        return 0;
    }

    /**
     * Clears resources on the native side via nativeDelResInfos but leaves m_ResHolder untouched,
     * so the Java record and the native set can differ afterwards.
     */
    public int cancelAll() {
        MTLog.i(TAG, "cancelAll entry");
        if (m_OgreRender == null)
            return -21;
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeCancelAll();
                if (ret != 0)
                    onNotifyError(ret);
            }
        });
        return 0;
    }

    @Override
    public int onNativeNotify(int id, int value, String desc) {
        MTLog.i(TAG, "onNativeNotify id:" + id + ", value:" + value + ", desc:" + desc);
        if (m_Listener != null) {
            // The listener's result is ignored, and native always receives 0.
            m_Listener.onNotify(id, value, desc);
        }
        return 0;
    }

    @Override
    public String onNativeRequireMessage(String message, int flags) {
        MTLog.i(TAG, "onNativeRequireMessage:" + message + ", flags:" + flags);
        String res = "";
        // Native gets an empty string when no listener is attached.
        if (m_Listener != null)
            res = m_Listener.onRequireMessage(message, flags);
        return res;
    }

    private int onNotifyError(int value) {
        return onNotifyError(value, "");
    }

    private int onNotifyError(int value, String desc) {
        MTLog.e(TAG, "notify error, value:" + value + ", desc:" + desc);
        int ret = 0;
        if (m_Listener != null) {
            ret = m_Listener.onNotify(4096, value, desc);
        }
        return ret;
    }

    public int vmNativeInit(int id, String info, MTOgreNativeListener listener, int wndId) {
        return nativeInit(this, id, info, listener, wndId);
    }
    public int vmNativeDone() {
        return nativeDone(this);
    }
    public int vmNativeDoSettings(String info) {
        return nativeDoSettings(this, info);
    }
    public int vmNativeAddResInfo(String info) {
        return nativeAddResInfo(this, info);
    }
    public int vmNativeCancelAll() {
        return nativeDelResInfos(this);
    }

    public static native int nativeInit(MTOgreGestureLayer obj, int layerId, String info, MTOgreNativeListener listener, int wndId);
    public static native int nativeDone(MTOgreGestureLayer obj);
    public static native int nativeDoSettings(MTOgreGestureLayer obj, String info);
    public static native int nativeAddResInfo(MTOgreGestureLayer obj, String info);
    public static native int nativeDelResInfos(MTOgreGestureLayer obj);
}
