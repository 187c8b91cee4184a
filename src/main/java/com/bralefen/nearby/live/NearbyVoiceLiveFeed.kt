/*
 * Voice-live feed model that adds a watch count to the shared nearby-live fields.
 */
package com.bralefen.nearby.live

class NearbyVoiceLiveFeed(
    val watches: Long,
    image: String,
    cornerText: String,
    authorName: String,
    liveId: String
) : CommonNearbyLiveFeed(image, cornerText, authorName, liveId)
