/*
 * Wraps the per-picture sizes so JSON serialization yields one size array.
 */
package com.bralefen.vote

data class VotePublishParamsExtend(
    val size: List<SimpleSize>
)
