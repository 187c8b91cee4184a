package com.bralefen.detail.refactor.livefeature.share;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.share.SharePopupMenu;

/**
 * 为分享弹窗提供直播信息
 */

public interface WatchShareGroupListener extends SharePopupMenu.ShareActionCallBack {

    /**
     * Decides the list layout.
     */
    boolean isShareEnabled();

    /**
     * Supplies the feed to share.
     */
    LiveFeed getFeed();

}
