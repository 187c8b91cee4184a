/*
 * Holds at most one state-change listener, weakly, so registering does not keep it alive; register
 * replaces any earlier one and notifyStateChanged calls it only while it is still reachable.
 */
package com.bralefen.lashou;

import java.lang.ref.WeakReference;

public class NobleIdGlobalState {
    private static WeakReference<NobleIdStateListener> listenerRef;

    public static void register(NobleIdStateListener aListener) {
        if (aListener == null) {
            return;
        }
        listenerRef = new WeakReference<>(aListener);
    }

    public static void notifyStateChanged() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onStateChanged();
        }
    }

    //noinspection SimplifiableIfStatement
    public static boolean unregister(NobleIdStateListener aListener) {
        if (aListener == null){
            return false;
        }
        // Only the currently registered listener can clear the slot; any other returns false and
        // leaves it in place.
        if (listenerRef != null && listenerRef.get() == aListener) {
            listenerRef = null;
            return true;
        }
        return false;
    }

    public interface NobleIdStateListener {
        void onStateChanged();
    }
}
