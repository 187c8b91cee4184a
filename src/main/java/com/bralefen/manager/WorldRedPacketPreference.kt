/*
 * Stores and reads per-user strings in PreferenceCacheManagerLite, keyed by the uid with a fixed
 * suffix appended, keeping one entry for the cached state and one for the shared state.
 */
package com.bralefen.manager

class WorldRedPacketPreference {
    companion object {
        const val CACHED = "-wrp-cached"
        const val SHARED = "-wrp-shared"

        @JvmStatic
        fun setCached(uid: String, ts: Long, version: Int) {
            // Stored as timestamp and version joined by a hyphen, e.g. ts 1000 and version 3 give
            // "1000-3".
            PreferenceCacheManagerLite.setString(uid + CACHED, "$ts-$version")
        }

        @JvmStatic
        fun setShared(uid: String, ts: Long, version: Int) {
            PreferenceCacheManagerLite.setString(uid + SHARED, "$ts-$version")
        }

        @JvmStatic
        fun getCached(uid: String): String {
            return PreferenceCacheManagerLite.getString(uid + CACHED)
        }

        @JvmStatic
        fun getShared(uid: String): String {
            return PreferenceCacheManagerLite.getString(uid + SHARED)
        }
    }
}
