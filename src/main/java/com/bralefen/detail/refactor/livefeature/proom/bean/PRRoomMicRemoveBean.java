package com.bralefen.detail.refactor.livefeature.proom.bean;

/**
 * A party room push (type 175): a user was taken off the mic; its toast tells them so.
 */
public class PRRoomMicRemoveBean extends PRoomLinkBean {
}
