/*
 * Immutable board row where every property is nullable, so absent JSON fields leave nulls.
 */
package com.bralefen.pk.competition

data class BattleReportBoardItemEntity(
        val activity_name: String?,
        val activity_id: String?,
        val jump_url: String?,
        val live_image: String?,
        val select_image: String?,
        val font_color: String?,
        val font_content: String?,
        val rank_max: String?,
        val sort: Int?,
        val id: Int?,
        val rank_info: AbstractRankInfo?,
        val show_this: Boolean?,
        val banner_info:String?
)
