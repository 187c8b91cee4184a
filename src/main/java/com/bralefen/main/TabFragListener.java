/*
 * Contract a tab fragment implements so its host can signal visibility, selection and position.
 */
package com.bralefen.main;

public interface TabFragListener {

    void setTabVisible(boolean visible);

    void setTabSelected(boolean selected);

    @Deprecated
    void onTabRefresh();

    void onTabHidden();

    int getTabPosition();

    void onTabShown();

}
