/*
 * Host callbacks for the view group. It reports guest clicks and link state changes here, asks
 * whether linking is allowed or may start, and gets the Activity for its dialogs.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.app.Activity;

import com.bralefen.bean.AuchorBean;

public interface LinkViewsGroupListener {
    void onLinkUserClicked(String uid, String displayUid, String verifiedName, String liveId, AuchorBean anchorInfo);
    void onLinkPrepared();
    void onLinkRequested();
    void onLinkDismissed();
    void onLinkEnded();
    void onLinkStateChanged(boolean linked);
    boolean canStartLink();
    boolean isLinkAvailable();
    boolean isLinkingAllowed();
    boolean shouldExitOnQuit();
    Activity getActivity();
}
