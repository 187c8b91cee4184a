/*
 * Holds the PK badge and progress values mapped from PkRankInfo.
 */
package com.bralefen.battle

data class PKBoard(val badge_id: Int, val badge: String, val total_count: Float,
            val have_count: Float, val rank_url: String) : BattleReportBoard()
