/*
 * Sealed base for nearby live feed entries, with value equality over title, subtitle, cover and
 * link.
 */
package com.bralefen.nearby.live

sealed class CommonNearbyLiveFeed(
    val title: String,
    val subtitle: String?,
    val cover: String,
    val link: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass makes instances of two different subclasses unequal even when their
        // four fields match.
        if (javaClass != other?.javaClass) return false

        other as CommonNearbyLiveFeed

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (cover != other.cover) return false
        if (link != other.link) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // A null subtitle adds 0, so null subtitles still hash the same way they compare in
        // equals.
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + cover.hashCode()
        result = 31 * result + link.hashCode()
        return result
    }
}
