/*
 * Holds the outcome of a data sync: changed key names, per-key changed JSON, and a flag that is
 * raised only by putChangedData.
 */
package com.bralefen.proom

import org.json.JSONObject

class SyncChangedData {
    /**
     * 数据是否有变化
     */
    var isDataChanged: Boolean = false

    /**
     * 原始数据code
     */
    var changeCode: Int = 0

    /**
     * 变化的key的名字
     */
    val changedKeys: ArrayList<String> = ArrayList<String>()

    /**
     * 变化的数据，以key为key，变化的值为值
     */
    var changedData: JSONObject = JSONObject()

    fun addChangedKey(key: String) {
        changedKeys.add(key)
    }

    fun hasUserChanged(): Boolean {
        return changedKeys.contains("p_user")
    }

    fun putChangedData(key: String, data: JSONObject) {
        // put replaces any earlier data under the same key.
        isDataChanged = true
        changedData.put(key, data)
    }
}
