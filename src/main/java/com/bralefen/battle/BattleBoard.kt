/*
 * Board entry made of background, font colour, text and target strings, typed as a
 * BattleReportBoard.
 */
package com.bralefen.battle

data class BattleBoard(
        val bg: String,
        val fontColor:String,
        val text: String,
        val target: String) :BattleReportBoard()
