/*
 * Acts as a process-wide relay for PengPeng update and refresh events. It implements the listener
 * interface itself, so calling onPengPengUpdate or onPengPengRefresh on the shared instance fans
 * the call out to every registered listener in registration order.
 */
package com.bralefen.main.pengpeng.manager;

import com.bralefen.main.pengpeng.callback.PengPengMsgListener;

import java.util.ArrayList;
import java.util.List;

public class PengPengMsgManager implements PengPengMsgListener {

    public static final String TAG = "PengPengMsgManager";
    private static volatile PengPengMsgManager instance;
    private List<PengPengMsgListener> listeners = new ArrayList<>();

    private PengPengMsgManager() {

    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads once assigned.
     */
    public static PengPengMsgManager getInstance() {
        if (instance == null) {
            synchronized (PengPengMsgManager.class) {
                if (instance == null) {
                    instance = new PengPengMsgManager();
                }
            }
        }
        return instance;
    }

    public void addListener(PengPengMsgListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are kept, so a listener added twice is called twice per event, and
        // removeListener drops only one occurrence.
        listeners.add(listener);
    }

    public void removeListener(PengPengMsgListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void onPengPengUpdate() {
        // Adding or removing a listener from inside a callback changes the list mid-iteration and
        // makes this loop throw ConcurrentModificationException.
        for (PengPengMsgListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onPengPengUpdate();
        }
    }

    @Override
    public void onPengPengRefresh() {
        for (PengPengMsgListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onPengPengRefresh();
        }
    }
}
