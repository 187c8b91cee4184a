/*
 * Turns a hot-feeds JSON object into HotFeeds. parse reads the optional "normal" and "hot" objects
 * through parseSection, which reads each field with a default and hands the "feeds" array to
 * parseFeeds. A missing section stays null, while a missing feeds array gives an empty list.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.IParser
import com.bralefen.bean.feed.UnKnwonFeed
import org.json.JSONArray
import org.json.JSONObject

object HotFeedsParser : IParser<HotFeeds> {

    override fun parse(json: JSONObject?): HotFeeds? {
        if (json == null) {
            return null
        }
        HotFeeds().apply {
            normal = parseSection(json.optJSONObject("normal"))
            hot = parseSection(json.optJSONObject("hot"))
            return this
        }
    }

    private fun parseSection(json: JSONObject?): HotFeedsSection? {
        if (json == null) {
            return null
        }
        HotFeedsSection().apply {
            // Absent keys fall back to false or empty strings, so a parsed section never has null
            // title, name or tab.
            more = json.optBoolean("more", false)
            offset = json.optString("offset", "")
            name = json.optString("name", "")
            tab = json.optString("tab", "")
            title = json.optString("title", "")
            feeds = parseFeeds(json.optJSONArray("feeds"))
            return this
        }
    }

    private fun parseFeeds(array: JSONArray?): List<BaseFeed> {
        if (array == null) {
            return emptyList()
        }
        // One entry is added for every index, so the result always has array.length() entries and
        // list positions match JSON positions.
        val list = ArrayList<BaseFeed>(array.length())
        for (index in 0 until array.length()) {
            // entries that are missing or cannot be parsed become placeholders
            val feed = array.optJSONObject(index)?.let { BaseFeed.fromJSON(it) } ?: UnKnwonFeed()
            list.add(feed)
        }
        return list
    }
}
