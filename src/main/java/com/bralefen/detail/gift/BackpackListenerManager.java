/*
 * Relays use results from BackpackManager to a single listener held through a weak reference, so
 * registering a listener does not keep it alive. Each notify method does nothing when no listener
 * is set or the listener has been collected.
 */
package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.backpack.BackpackItem;

import java.lang.ref.WeakReference;

public class BackpackListenerManager {

    private static WeakReference<BackpackManager.BackpackItemUseListener> listenerRef;

    public static void notifyUseSuccess(int platform, BackpackItem item) {
        if (listenerRef == null) {
            return;
        } else if (listenerRef.get() == null) {
            return;
        } else {
            listenerRef.get().onUseSuccess(platform, item);
        }
    }

    public static void notifyUseFailure(int platform, BackpackItem item, int errno, String msg) {
        if (listenerRef == null) {
            return;
        } else if (listenerRef.get() == null) {
            return;
        } else {
            listenerRef.get().onUseFailure(platform, item, errno, msg);
        }
    }

    public static void notifyUseSchema() {
        if (listenerRef == null) {
            return;
        } else if (listenerRef.get() == null) {
            return;
        } else {
            listenerRef.get().onUseSchema();
        }
    }

    /**
     * Replaces any listener registered before; only the latest one is notified.
     */
    public static void addListener(BackpackManager.BackpackItemUseListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Drops the listener if it is the one held.
     */
    public static void removeListener(BackpackManager.BackpackItemUseListener listener) {
        // Compares by identity, so removing a listener other than the current one does nothing.
        if (listenerRef != null && listenerRef.get() == listener) {
            listenerRef = null;
        }
    }
}
