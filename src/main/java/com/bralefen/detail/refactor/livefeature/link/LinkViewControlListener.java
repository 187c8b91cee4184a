/*
 * Lets the view group ask whether a link is active and release it.
 */
package com.bralefen.detail.refactor.livefeature.link;

public interface LinkViewControlListener {
    boolean isLinkActive();
    void releaseLink();
}
