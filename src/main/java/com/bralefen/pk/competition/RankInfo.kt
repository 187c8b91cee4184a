/*
 * Nullable rank fields: position, base position and score.
 */
package com.bralefen.pk.competition

data class RankInfo(
    val pos: String?,
    val base_pos: Int?,
    val score: Int?
) : AbstractRankInfo()
