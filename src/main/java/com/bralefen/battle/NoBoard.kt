package com.bralefen.battle

/**
 * 没有榜单展示，这时需要隐藏榜单
 */
data class NoBoard(val t: Any) : BattleReportBoard()
