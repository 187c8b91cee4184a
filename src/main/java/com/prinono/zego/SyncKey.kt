/*
 * Local state of one sync key: key and id are fixed, while version and exists change in place.
 * toJson sends key, version as v, and id, omitting exists.
 */
package com.prinono.zego

import org.json.JSONException
import org.json.JSONObject

data class SyncKey(
    val key: String,
    val id: String,
    var version: Long,
    var exists: Boolean
)
 {

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val result = JSONObject()
        result.put("key", key)
        result.put("v", version)
        result.put("id", id)
        return result
    }

    override fun toString(): String {
        return "SyncKey(key=$key, id=$id, v=$version, exist=$exists)"
    }
}
