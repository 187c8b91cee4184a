/*
 * Callbacks for when a tab is selected, selected again, or updated.
 */
package com.bralefen.mytask.slidingTabLayout;

public interface OnTabSelectListener {
    public void onTabSelect(int position);
    public void onTabReselect(int position);
    public void onTabUpdate();
}
