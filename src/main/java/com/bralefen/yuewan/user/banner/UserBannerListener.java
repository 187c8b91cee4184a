/*
 * Receives the real item index, after wrapping, of each newly selected banner page.
 */
package com.bralefen.yuewan.user.banner;

public interface UserBannerListener {
    void onPageSelected(int position);
}
