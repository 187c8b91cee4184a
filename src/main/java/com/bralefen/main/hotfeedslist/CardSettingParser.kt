/*
 * Turns a JSON object into a CardsWithSettings holding a list of cards and an optional banner
 * setting. Each card is rebuilt from its own JSON text through JSONUtils. parseJson only forwards
 * to parse.
 */
package com.bralefen.main.hotfeedslist

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.IParser
import com.bralefen.main.home.bean.CardInfo
import org.json.JSONObject

object CardSettingParser : IParser<CardsWithSettings> {
    fun parseJson(jsonObject: JSONObject?): Any? {
        return parse(jsonObject)
    }

    override fun parse(json: JSONObject?) : CardsWithSettings? {
        if(json == null) {
            return null
        }

        val obj = CardsWithSettings()

        // A missing "cards" array gives an empty list. Entries that are not objects are skipped.
        obj.cards = json.optJSONArray("cards")?.let { array ->
            ArrayList<CardInfo>().also { cards ->

                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.also { jo ->
                        cards.add(JSONUtils.fromJson(CardInfo::class.java, jo.toString()))
                    }
                }
            }
        } ?: emptyList()

        // Without a "setting" object the setting stays null. Each missing field inside it becomes
        // an empty string.
        obj.setting = json.optJSONObject("setting")?.let { jo ->
            HotFeedsSetting().also { setting ->
                setting.primary = jo.optString("title", "")
                setting.secondary = jo.optString("content", "")
                setting.tertiary = jo.optString("button_text", "")
                setting.quaternary = jo.optString("button_url", "")
            }
        }

        return obj
    }
}
