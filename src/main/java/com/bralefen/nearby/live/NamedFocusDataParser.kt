/*
 * Parses the JSON with the shared focus-data parser and pairs the result with the object's name
 * string. A null object gives a null title.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

object NamedFocusDataParser : IParser<NamedFocusData> {
    private val focusDataParser = FocusData.FocusDataParser()

    override fun parse(obj: JSONObject?): NamedFocusData {
        return parseNamed(obj)
    }

    fun parseNamed(obj: JSONObject?): NamedFocusData {
        val focusData = focusDataParser.parse(obj)
        val title = obj?.optString("name")
        return NamedFocusData(title, focusData)
    }
}
