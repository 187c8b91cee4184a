package com.bralefen.proom.page;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;

/**
 * The state of one party room page, shared by its controller, holders and models.
 */
public class ProomData {
    /**
     * While set, link messages (types 168, 172, ...) are not handled by any room.
     */
    public static boolean skipLinkMessages;

    public String roomId;
    public String liveId;
    public LiveFeed liveFeed;
    public String from;
    public String recomId;
    public String targetUid;
    public String targetUidNickName;
    public String reclogInfo;
    public String giftAnimJson;
    public String password;
    public boolean flagK;
    public boolean mainDataLoaded;
    public boolean permissionLoaded;
    public boolean micLinked;
    public boolean needSyncPull = true;
    public PRoomPermission permission;
    public boolean isApplying;
    public String applyLinkId;
    public String inviteLinkId;
    public String myLinkId;
    public String findAnchorUid;

    public String getRoomId() {
        return roomId;
    }

    public String getMyLinkId() {
        return myLinkId;
    }
}
