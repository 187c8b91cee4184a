/*
 * Holds one ShareListener for the whole process through a weak reference, so it never keeps the
 * listener alive; getListener returns null once the listener has been collected or after
 * setListener(null). ShareManager's WeChat paths report their errors to it.
 */
package com.rallavel.lib.asocial.constant;

import com.rallavel.lib.asocial.share.ShareListener;

import java.lang.ref.WeakReference;

public class ShareListenerAgent {

    private static WeakReference<ShareListener> listenerRef;

    public static void setListener(ShareListener listener) {
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new WeakReference<>(listener);
        }
    }

    public static ShareListener getListener() {
        if (listenerRef == null) {
            return null;
        } else {
            return listenerRef.get();
        }
    }
}
