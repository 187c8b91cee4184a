/*
 * One live room tile's display values; equality compares every field, which the adapter's union
 * uses.
 */
package com.bralefen.nearby.live.voicelive

data class VoiceLiveFeed(
    val cover: String,
    val corner_full: String?,
    val watchCount: Long,
    val authorName:CharSequence,
    val cornerImage: String?,
    val cornerText: String?,
    val liveid:String?
)
