/*
 * Defines the service boundary that BattleReportBoardServiceImpl implements, keyed by an author ID
 * and returning nothing.
 */
package com.bralefen.pk.competition

interface BattleReportBoardService {


    /**
     * 加载特定主播的战报榜
     */
    fun loadAuthorBattle(authorID : String)
}
