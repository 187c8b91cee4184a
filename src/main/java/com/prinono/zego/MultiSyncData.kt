package com.prinono.zego

/**
 * The values one sync pull or sync message delivered, by key, with the server time it carried.
 */
class MultiSyncData(val time: Long, val values: Map<String, SyncValue>) {

    fun getAll(): Map<String, SyncValue> {
        return values
    }

    operator fun get(key: String): SyncValue? {
        return values[key]
    }
}
