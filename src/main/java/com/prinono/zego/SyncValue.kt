package com.prinono.zego

import android.text.TextUtils
import com.engine.utils.JSONUtils
import org.json.JSONObject

/**
 * One key's data from a sync pull: the raw json and, for the keys MultiSyncPull knows, the bean
 * parsed from it (null for empty data).
 */
class SyncValue(val syncKey: SyncKey, val value: JSONObject, val data: Any?) {

    val key: String
        get() = syncKey.key

    /** The instance the key belongs to, such as the room's or the host's id. */
    val targetId: String
        get() = syncKey.id

    /** The kind of data, which the sync key names. */
    val type: String
        get() = syncKey.key

    fun isFrom(id: String?): Boolean {
        return TextUtils.equals(syncKey.id, id)
    }

    /** Empty data tells that the key ended. */
    fun hasValue(): Boolean {
        return value.length() > 0
    }

    /**
     * The bean parsed already when it has the asked class, else the json read into that class.
     */
    fun <T> parse(clazz: Class<T>): T? {
        if (clazz.isInstance(data)) {
            return clazz.cast(data)
        }
        if (!hasValue()) {
            return null
        }
        return JSONUtils.fromJson(clazz, value.toString())
    }
}
