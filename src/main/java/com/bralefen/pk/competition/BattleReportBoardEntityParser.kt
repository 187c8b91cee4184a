/*
 * Turns a JSONObject into a BattleReportBoardEntity by converting it to a string and reading that
 * string with the shared GsonHelper Gson instance.
 */
package com.bralefen.pk.competition

import com.bralefen.bean.feed.IParser

import org.json.JSONObject

object BattleReportBoardEntityParser : IParser<BattleReportBoardEntity> {
    fun parseJson(json: JSONObject?): Any? {
        return parse(json)
    }

    override fun parse(json: JSONObject?): BattleReportBoardEntity {
        return GsonHelper.gson.fromJson(json.toString(), BattleReportBoardEntity::class.java)
    }
}
