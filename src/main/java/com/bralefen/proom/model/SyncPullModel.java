package com.bralefen.proom.model;

import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;

/**
 * Sync data of the room, from the IM's sync messages and from MultiSyncPull's polls, goes to the
 * holders as event 50 and stays in the room data for the holders that read it later.
 */
public class SyncPullModel extends BaseModel implements MultiSyncListener {
    public static final int EVENT_SYNC_DATA = 50;

    private boolean listening;

    /**
     * Starts taking MultiSyncPull's data, once, until reset or destroy.
     */
    @Override
    public void start() {
        super.start();
        if (!listening) {
            listening = true;
            MultiSyncPull.Companion.getInstance().addListener(this);
        }
    }

    @Override
    public void onSyncData(MultiSyncData data) {
        if (getRoomData() != null) {
            getRoomData().syncData = data;
        }
        sendEventWithData(EVENT_SYNC_DATA, data);
    }

    /**
     * Pulls at once, then every period again.
     */
    public void syncNow() {
        MultiSyncPull.Companion.getInstance().restartTimer();
    }

    public void requestSync() {
        syncNow();
    }

    /**
     * Stops taking MultiSyncPull's data; start takes it again.
     */
    public void reset() {
        if (listening) {
            listening = false;
            MultiSyncPull.Companion.getInstance().removeListener(this);
        }
    }

    public void destroy() {
        reset();
        clearListener();
    }
}
