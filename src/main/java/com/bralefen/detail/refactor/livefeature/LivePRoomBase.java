package com.bralefen.detail.refactor.livefeature;

/**
 * The live layout of a party room watched in portrait.
 */
public class LivePRoomBase extends LivePKBase {
}
