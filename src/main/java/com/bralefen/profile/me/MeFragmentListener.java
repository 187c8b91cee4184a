/*
 * Commands a host sends to a profile page: toggle load-more, scroll up, reload.
 */
package com.bralefen.profile.me;

public interface MeFragmentListener {

    void setLoadMoreEnabled(boolean enabled);

    void scrollToTop();

    void refreshData();

}
