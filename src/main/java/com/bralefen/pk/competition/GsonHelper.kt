/*
 * Holds one shared Gson that deserializes AbstractRankInfo through AbstractRankInfoAdapter.
 */
package com.bralefen.pk.competition

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * @Package com.bralefen.pk.competition
 * @Description: 序列化工具箱
 */

object GsonHelper {
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter(AbstractRankInfo::class.java, AbstractRankInfoAdapter)
            .create()
}
