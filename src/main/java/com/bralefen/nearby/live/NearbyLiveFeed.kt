/*
 * Adds distance and address to the common live feed and folds both into equality and hashing on
 * top of the parent's fields.
 */
package com.bralefen.nearby.live

class NearbyLiveFeed(
        val distance: Double?,
        val address: String?,
        image: String,
        cornerText: String,
        authorName: String,
        liveId: String
) : CommonNearbyLiveFeed(
        image,
        cornerText,
        authorName,
        liveId
) {

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (distance?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match means a subclass instance never equals a NearbyLiveFeed.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as NearbyLiveFeed

        if (distance != other.distance) return false
        if (address != other.address) return false

        return true
    }

}
