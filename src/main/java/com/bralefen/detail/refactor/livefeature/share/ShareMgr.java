/*
 * Opens the live-room share popup for a feed, creating one WatchShareGroup on first use and
 * reusing it on later calls. share() marks the group as not watching and as a public house, and
 * installs a listener that supplies the feed and reports sharing as disabled. It then shows the
 * popup with show and dismiss callbacks that do nothing.
 */
package com.bralefen.detail.refactor.livefeature.share;

import android.app.Activity;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.share.SharePopupMenu;

public class ShareMgr {
    private WatchShareGroup shareGroup;

    private Activity activity;
    public static ShareMgr create(Activity activity) {
        return new ShareMgr(activity);
    }

    public ShareMgr(Activity activity) {
        this.activity = activity;
    }


    private void showGroup(Activity activity, boolean watching) {
        if (shareGroup == null) {
            shareGroup = new WatchShareGroup();
            shareGroup.prepare(activity);
        }
        shareGroup.setWatching(watching);
    }

    public void share(final LiveFeed feed) {
        // showGroup must run first because it creates shareGroup, which every following call
        // dereferences.
        showGroup(activity, false);
        shareGroup.setPublicHouse(true);
        shareGroup.setListener(new WatchShareGroupListener() {
            @Override
            public boolean isShareEnabled() {
                // Returning false makes WatchShareGroup.show pass false to setUseListLayout.
                return false;
            }

            @Override
            public LiveFeed getFeed() {
                return feed;
            }

            @Override
            public void onAction() {

            }
        });
        shareGroup.show(new SharePopupMenu.ShareDismissListener() {
            @Override
            public void onShareDismiss() {

            }

            @Override
            public void onShareShow() {

            }
        });
    }

}
