package com.bralefen.dialog.user.userprofile;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.user.DialogUserProfileManager;
import com.bralefen.dialog.user.UserProfileManager;

/**
 * The state a live room's profile card opens in: one's own card or another user's, whether the viewer
 * owns the room, whether it is a party room, the room's name, the card's source and the viewer's room
 * permission. bind() names the card, show() hands the room's name and link listener to another user's card;
 * one's own card (UserProfileManager) shows itself in showProfile.
 */
public class UserProfileMgr {

    private final boolean isSelf;
    private final boolean isOwner;
    private final boolean isPartyRoom;
    private final String roomName;
    private final String sourceFrom;
    private final PRoomPermission permission;
    private final UserProfileStateFactory.IUserProfileState.ILinkListener linkListener;

    private UserProfileManager selfCard;
    private DialogUserProfileManager userCard;

    private UserProfileMgr(boolean isSelf, boolean isOwner, boolean isPartyRoom, String roomName, String sourceFrom,
                           PRoomPermission permission, UserProfileStateFactory.IUserProfileState.ILinkListener linkListener) {
        this.isSelf = isSelf;
        this.isOwner = isOwner;
        this.isPartyRoom = isPartyRoom;
        this.roomName = roomName;
        this.sourceFrom = sourceFrom;
        this.permission = permission;
        this.linkListener = linkListener;
    }

    public static UserProfileMgr create(boolean isSelf, boolean isOwner, boolean isPartyRoom, String roomName,
                                        String sourceFrom, PRoomPermission permission,
                                        UserProfileStateFactory.IUserProfileState.ILinkListener linkListener) {
        return new UserProfileMgr(isSelf, isOwner, isPartyRoom, roomName, sourceFrom, permission, linkListener);
    }

    public UserProfileMgr bind(UserProfileManager card) {
        this.selfCard = card;
        return this;
    }

    public UserProfileMgr bind(DialogUserProfileManager card) {
        this.userCard = card;
        return this;
    }

    public void show() {
        if (userCard != null && !isSelf) {
            userCard.setLinkListener(linkListener);
            userCard.updateRoomName(roomName);
        }
    }
}
