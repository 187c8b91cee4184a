/*
 * Immutable holder for a list of items, a more flag and an offset string.
 */
package com.bralefen.nearby.live.voicelive

data class FeedListWrapper<T>(
    val more: Boolean,
    val offset: String?,
    val data: List<T>
)
