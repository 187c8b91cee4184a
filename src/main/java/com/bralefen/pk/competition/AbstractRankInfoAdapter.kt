/*
 * Gson deserializer that picks which rank-info subtype to build from the field names of a JSON
 * object. deserialize only forwards to parseRankInfo, which passes the same element back to the
 * Gson context typed as PkRankInfo or RankInfo, so those two classes are decoded by the context's
 * normal rules.
 */
package com.bralefen.pk.competition

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

object AbstractRankInfoAdapter : JsonDeserializer<AbstractRankInfo> {
    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): AbstractRankInfo? {
        return parseRankInfo(element, type, context)
    }

    fun parseRankInfo(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): AbstractRankInfo? {
        // Only a Kotlin null returns early; any other element must be a JSON object for
        // asJsonObject to succeed.
        element ?: return null

        // A null context makes either branch return null.
        return element.asJsonObject.let {
            when {
                // badge or count fields mark a PK rank payload
                it.has("badge_id") || it.has("badge") || it.has("total_count") || it.has("have_count") -> {
                    context?.deserialize<PkRankInfo>(element, PkRankInfo::class.java)
                }
                else -> {
                    // An object with none of the four keys, including an empty object, becomes
                    // RankInfo.
                    context?.deserialize<RankInfo>(element, RankInfo::class.java)
                }
            }

        }
    }
}
