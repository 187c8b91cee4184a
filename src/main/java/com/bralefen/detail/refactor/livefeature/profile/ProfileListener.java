/*
 * Callbacks from profile cards: address a user, a finished kick, and kick blocking.
 */
package com.bralefen.detail.refactor.livefeature.profile;

public interface ProfileListener {
    void onClickToSay(String nickName, String uid);

    void onKickUser(String uid);

    boolean checkKick(String uid, String targetUid);
}
