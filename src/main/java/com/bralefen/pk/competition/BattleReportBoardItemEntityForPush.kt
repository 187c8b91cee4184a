/*
 * Declares the data model for one battle report board item, carried as the info of
 * BattleReportBoardItemPushEntity.
 */
package com.bralefen.pk.competition

/**
 * Every property is nullable and has no default, so Kotlin callers must pass each one, even if
 * only as null.
 */
data class BattleReportBoardItemEntityForPush (
    val activity_name : String?,
    val activity_id : String?,
    val jump_url : String?,
    val live_image : String?,
    val select_image : String?,
    val font_color : String?,
    val font_content : String?,
    val rank_max : String?,
    val sort : Int?,
    val id : Int?,
    val rank_info : ContractRankInfo?,
    val show_this : Boolean?,
    val banner_info: String?
)
