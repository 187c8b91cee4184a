/*
 * Turns a JSONObject into a BattleReportBoardItemEntity by mapping it through a shared Gson
 * instance.
 */
package com.bralefen.pk.competition

import com.bralefen.bean.feed.IParser
import org.json.JSONObject

object BattleReportBoardItemEntityParser : IParser<BattleReportBoardItemEntity> {

    /**
     * The object is turned back into JSON text first, so that Gson can match its keys by name to
     * the entity class's fields.
     */
    override fun parse(json: JSONObject?): BattleReportBoardItemEntity = GsonHelper.gson.fromJson<BattleReportBoardItemEntity>(json.toString(), BattleReportBoardItemEntity::class.java)
}
