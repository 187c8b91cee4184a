package com.bralefen.proom.page;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.refactor.gamefeature.GameStateBean;
import com.bralefen.detail.refactor.dialog.LiveMiniGameBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;
import com.bralefen.proom.ProomLayoutManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.bean.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one party room page, shared by its controller, holders and models.
 */
public class ProomData {
    /**
     * While set, link messages (types 168, 172, ...) are not handled by any room.
     */
    public static boolean skipLinkMessages;
    /**
     * Room-wide modes: the new mic holder, the party-room user list and the party-room gift panel
     * are used while set; linkMode is the pr_mode of the room's link layout.
     */
    public static boolean useNewMic;
    public static boolean isProomUserMode;
    public static boolean isProomMode;
    public static boolean isActive;
    public static boolean syncRoomStatus;
    public static int linkMode;

    public String roomId;
    public String liveId;
    public LiveFeed liveFeed;
    public String from;
    /** Where in the entry list the room was opened from, and its extra. */
    public String fromPosition;
    public String fromExtra;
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
    /**
     * The room's feed: feed and roomInfo are the same LiveFeed as liveFeed, and relateId and the
     * author follow it; setLiveFeed sets them all.
     */
    public LiveFeed feed;
    public LiveFeed roomInfo;
    public String relateId;
    public AuchorBean author;
    public AuchorBean anchor;
    public AuchorBean hostUser;
    public GameStateBean stateBean = new GameStateBean();
    public MultiSyncData syncData;
    public PRoomBean pRoomBean;
    public LiveMicLayoutBean micLayout;
    public LiveMicLayoutBean micLayoutBean;
    public LiveMicLayoutBean linkLayout;
    public LiveMicLayoutBean layoutConfig;
    public LiveMicLayoutBean onlineLayout;
    public LiveMicLayoutBean linkRoomInfo;
    public ProomUsers users;
    public ProomUsers proomUsers;
    public ContentsBean myContents;
    public final List<LiveMiniGameBean> miniGames = new ArrayList<LiveMiniGameBean>();
    public List<String> giftTags;
    public String linkStartId;
    public String channel;
    public String channelName;
    public String userId;
    public String source;
    public String widgetExtra;
    public boolean enterType;
    public int permissionRetryCount;
    public boolean isOnMic;
    public boolean layoutEnabled;
    public boolean customBgShown;
    public boolean autoLinkEnabled;
    /** The room's last sync message (its h5_wan panel among others) and the room's box id. */
    public MsgBean msgBean;
    public String boxId;
    /** The last sequence numbers of the room's sync pull, stream and socket, handed on when the room is left. */
    public long syncSeq;
    public long zegoSeq;
    public long wsSeq;
    /** The room's seat layout, shared by the mic holder that builds it. */
    public ProomLayoutManager layoutManager;
    /** The room screen's answer to the H5 panel: whether it may show, and that it shows or hides. */
    public RoomHandler roomHandler;

    public interface RoomHandler {
        void onH5StatusChanged(boolean isShow);

        boolean isH5Enabled();
    }

    public void setLiveFeed(LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
        this.feed = liveFeed;
        this.roomInfo = liveFeed;
        if (liveFeed != null) {
            relateId = liveFeed.relateid;
            liveId = liveFeed.relateid;
            author = liveFeed.author;
            anchor = liveFeed.author;
            if (TextUtils.isEmpty(roomId)) {
                roomId = liveFeed.relateid;
            }
            // The room's IM (ProomImSupport) takes its room and anchor from the state bean.
            stateBean.feed = liveFeed;
            stateBean.anchor = liveFeed.author;
        }
    }

    /**
     * A newly loaded feed of this room replaces the stored one.
     */
    public void updateFeed(LiveFeed liveFeed) {
        setLiveFeed(liveFeed);
    }

    /**
     * Whether the user watching is on a seat: the room's users give a link id for the user.
     */
    public boolean isOnLinking() {
        return !TextUtils.isEmpty(myLinkId);
    }

    public boolean isOnMic() {
        return isOnMic;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getRelateId() {
        return relateId;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getRoomIdString() {
        return roomId;
    }

    public String getMyUid() {
        return UserUtils.getUid();
    }

    public String getOwnerUid() {
        return liveFeed != null ? liveFeed.owner_uid : null;
    }

    public boolean hasOwner() {
        return !TextUtils.isEmpty(getOwnerUid());
    }

    /**
     * Whether the user watching is the room's owner.
     */
    public boolean isOwner() {
        return hasOwner() && TextUtils.equals(getOwnerUid(), getMyUid());
    }

    public String getAnchorUid() {
        return author != null ? author.uid : null;
    }

    /**
     * The room's host, its author: the sync keys under the author's id come from this uid.
     */
    public String getHostUid() {
        return getAnchorUid();
    }

    public String getAnchorId() {
        return getAnchorUid();
    }

    /**
     * pr_mode 5 is a live room with one anchor, not a party room of seats.
     */
    public boolean isLiveMode() {
        return liveFeed != null && liveFeed.pr_mode == LiveMicLayoutBean.MODE_LIVE;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getMyLinkId() {
        return myLinkId;
    }

    /**
     * A party room of seats: every mode but a live room with one anchor.
     */
    public boolean isPartyMode() {
        return liveFeed != null && !isLiveMode();
    }

    public boolean isSingleAnchorMode() {
        return isLiveMode();
    }

    public boolean isLinkMode() {
        return linkMode != 0;
    }

    public String getProomId() {
        return roomId;
    }

    public String getAnchorName() {
        return author != null ? author.nickname : null;
    }

    /**
     * Whether the user watching is the room's anchor.
     */
    /**
     * The anchor is busy while the anchor's own stream is linked.
     */
    public boolean isAnchorBusy() {
        return micLinked;
    }

    /**
     * A room watched without logging in.
     */
    public boolean isGuestMode() {
        return !UserUtilsLite.isLogin();
    }

    public boolean isAnchor() {
        return !TextUtils.isEmpty(getAnchorUid()) && TextUtils.equals(getAnchorUid(), getMyUid());
    }

    /**
     * Seat 0 is the host's.
     */
    public boolean isHostPosition(int position) {
        return position == 0;
    }

    public boolean isLinkMicOpen() {
        return canApplyLink();
    }

    public boolean canAutoLink() {
        return autoLinkEnabled;
    }

    /**
     * Whether the room takes link applications: unless its link layout hides the link button. A
     * pending application or a seat is the caller's next check (the apply list, a seat change).
     */
    public boolean canApplyLink() {
        return linkLayout == null || !linkLayout.isHidden_link_button();
    }

    /**
     * The seat of a user of the room, which the profile card is shown with; null for a user
     * without a seat.
     */
    public String getUserTag(String uid) {
        ProomUser user = findUser(uid);
        return user != null ? user.getSeat() : null;
    }

    /**
     * The room's user of this uid while they hold a link (a link id), else null.
     */
    public ProomUser getLinkMember(String uid) {
        ProomUser user = findUser(uid);
        return user != null && !TextUtils.isEmpty(user.getLink_id()) ? user : null;
    }

    private ProomUser findUser(String uid) {
        if (proomUsers == null || proomUsers.getUsers() == null || TextUtils.isEmpty(uid)) {
            return null;
        }
        for (ProomUser user : proomUsers.getUsers()) {
            if (user != null && user.sameUser(uid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user watching is on the mic while the room's users give them a link.
     */
    public void refreshMicState() {
        isOnMic = getLinkMember(getMyUid()) != null;
    }

    /**
     * Publishing ended: the user is off the mic and holds no link.
     */
    public void onExitPublish() {
        isOnMic = false;
        myLinkId = null;
    }
}
