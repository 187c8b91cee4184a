/*
 * Nullable PK badge rank data: badge, counts and rank URL.
 */
package com.bralefen.pk.competition

data class PkRankInfo(
    val badge_id: Int?,
    val badge: String?,
    val total_count: Float?,
    val have_count: Float?,
    val rank_url: String?
): AbstractRankInfo()
