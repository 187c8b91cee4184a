/*
 * Describes one video tab: its title, a fixed name, and a fragment factory.
 */
package com.bralefen.main.exploretag.video;

public interface ExploreVideoFragItem {
    String getTitle();

    String getName();

    ExploreVideoBaseFrag createFragment();
}
