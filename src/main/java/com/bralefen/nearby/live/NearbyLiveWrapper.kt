/*
 * Pairs a nearby-live section title with the feeds shown under it.
 */
package com.bralefen.nearby.live

data class NearbyLiveWrapper(
    val title: NearbyLiveTitle,
    val lives: List<NearbyLiveFeed>
)
