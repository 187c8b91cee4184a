package com.bralefen.detail.refactor.livefeature.proom.bean;

/**
 * A party room push (type 173): the number of mics in the room changed.
 */
public class PRoomMicNumBean extends PRoomLinkBean {
}
