/*
 * Holds a feed entry made of a titled list of recommended users plus a follow count, built either
 * from a JSON object or from a Parcel. fromJSON reads the type, the name and the "list" array. It
 * never sets followCount, so a feed built from JSON keeps 0 there. The parcel constructor reads
 * the same fields that writeToParcel writes after the base fields, in the same order.
 */
package com.bralefen.bean

import android.os.Parcel

import com.bralefen.bean.feed.BaseFeed

import org.json.JSONObject

class RecommendFollowFeed : BaseFeed {
    var name: String? = null
    var recommends: List<RecommendUser>? = null
    var followCount = 0

    constructor() : super()

    /**
     * The type is passed in, not read here. super(parcel) consumes the base fields first, then
     * name, recommends and followCount follow in writeToParcel's order.
     */
    constructor(parcel: Parcel, type: Int) : super(parcel) {
        this.type = type
        name = parcel.readString()
        recommends = parcel.createTypedArrayList(RecommendUser.CREATOR)
        followCount = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(name)
        dest.writeTypedList(recommends)
        dest.writeInt(followCount)
    }

    companion object {
        fun fromJSON(jsonObject: JSONObject): RecommendFollowFeed? {
            val feed = RecommendFollowFeed()
            feed.type = jsonObject.optInt("type")
            // optString yields an empty string, not null, when "name" is missing.
            feed.name = jsonObject.optString("name")
            val jsonArray = jsonObject.optJSONArray("list")
            // When "list" is absent or empty, recommends stays null rather than becoming an empty
            // list.
            if (jsonArray != null && jsonArray.length() > 0) {
                val list: MutableList<RecommendUser> = ArrayList<RecommendUser>()
                var i = 0
                val length = jsonArray.length()
                while (i < length) {
                    // optJSONObject gives null for an entry that is not an object, and fromJSON
                    // then returns null. Such entries are dropped, so the list can be shorter than
                    // the array, or even empty.
                    val user = RecommendUser.Companion.fromJSON(jsonArray.optJSONObject(i))
                    if (user != null) {
                        list.add(user)
                    }
                    i++
                }
                feed.recommends = list
            }

            // Always returns a feed, despite the nullable return type.
            return feed
        }
    }
}
