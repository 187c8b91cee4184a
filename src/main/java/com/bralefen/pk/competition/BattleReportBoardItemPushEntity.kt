/*
 * Wraps a pushed board item together with a version number that defaults to 0 when not passed.
 */
package com.bralefen.pk.competition

data class BattleReportBoardItemPushEntity(
    val info: BattleReportBoardItemEntityForPush?,
    val version: Long = 0
)
