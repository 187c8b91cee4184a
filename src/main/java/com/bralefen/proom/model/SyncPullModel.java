package com.bralefen.proom.model;

import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;

/**
 * Sync data of the room, from the IM's sync messages and from MultiSyncPull's polls, goes to the
 * holders as event 50 and stays in the room data for the holders that read it later.
 */
public class SyncPullModel extends BaseModel implements MultiSyncListener {
    public static final int EVENT_SYNC_DATA = 50;
    /** The room's link layout changed; the data is true. */
    public static final int EVENT_LINK_LAYOUT = 2;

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

    /**
     * Sync data that came with an IM message, handled as a polled one.
     */
    public void applySyncData(MultiSyncData data) {
        onSyncData(data);
    }

    public void updateLink(ChatPRoomBean chat) {
        if (chat != null) {
            updateLayout(chat.link);
        }
    }

    public void updateLink(PRoomLinkBean linkBean) {
        if (linkBean != null) {
            updateLayout(linkBean.link);
        }
    }

    /**
     * A link message's layout becomes the room's link layout (the seats the mic holder shows and
     * the gift panel's users), and this user's seat in it their link; a message without one
     * changes nothing. The event's true asks the holders to refresh from it.
     */
    public void updateLayout(LiveMicLayoutBean layout) {
        if (layout == null || getRoomData() == null) {
            return;
        }
        getRoomData().linkLayout = layout;
        getRoomData().micLayout = layout;
        getRoomData().micLayoutBean = layout;
        getRoomData().myLinkId = layout.getLinkidByUserId(getRoomData().getMyUid());
        getRoomData().myContents = layout.getContentsBeanByLinkId(getRoomData().myLinkId);
        sendEventWithData(EVENT_LINK_LAYOUT, true);
    }

    /**
     * The server refused this user's apply: the apply is over.
     */
    public void handleDenied() {
        if (getRoomData() != null) {
            getRoomData().isApplying = false;
            getRoomData().applyLinkId = "";
        }
        sendEventWithCode(24, -2, "");
    }
}
