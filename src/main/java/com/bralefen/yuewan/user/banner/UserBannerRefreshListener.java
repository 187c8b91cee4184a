/*
 * Turns each RefreshTimer tick into a call to the banner's onRefreshEvent, which TopBannerHolder
 * uses to advance one page.
 */
package com.bralefen.yuewan.user.banner;

import com.bralefen.main.media.player.RefreshTimer;

class UserBannerRefreshListener implements RefreshTimer.TimerListener {
    final UserBaseBanner banner;

    UserBannerRefreshListener(UserBaseBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onRefresh() {
        banner.onRefreshEvent();
    }
}
