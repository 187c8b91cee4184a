/*
 * Holds the WeChat AuthListener for the whole process through a weak reference.
 */
package com.rallavel.lib.asocial.constant;

import com.rallavel.lib.asocial.auth.AuthListener;

import java.lang.ref.WeakReference;

public class WXAuthListener {

    private static WeakReference<AuthListener> listenerRef;

    public static void setListener(AuthListener listener) {
        // Null is ignored, so passing null cannot clear a listener; clearListener does that.
        if (listener == null) {
            return;
        }
        listenerRef = new WeakReference<>(listener);
    }

    public static AuthListener getListener() {
        if(listenerRef != null && listenerRef.get() != null) {
            return listenerRef.get();
        }
        return null;
    }

    /**
     * 清理 微信 授权 回调 监听器
     * @return 如果已经清理返回true,否则返回false
     */
    public static boolean clearListener() {
        // Returns false and leaves the stale reference in place when the listener has already been
        // collected.
        if(listenerRef != null && listenerRef.get() != null) {
            listenerRef = null;
            return true;
        }
        return false;
    }
}
