/*
 * Holds one recommended user: profile strings, follow state, live-related ids and a nested
 * AuchorBean. Instances are copied from a JSON object or moved through a Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, so a new field has
 * to be added at the same position in both. Nullable Boolean and Int fields go through
 * writeValue/readValue so a null survives the round trip, while followed is packed into one byte.
 * CREATOR lets createTypedArrayList rebuild lists of these users.
 */
package com.bralefen.bean

import android.os.Parcel
import android.os.Parcelable

import com.engine.utils.JSONUtils

import org.json.JSONObject

class RecommendUser() : Parcelable {
    var uid: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var reason: String? = null
    var followed = false
    var prid: String? = null
    var prname: String? = null
    var liveid: String? = null
    /**
     * Defaults to true on a new instance, but fromJSON overwrites it with optBoolean, which gives
     * false when the key is missing.
     */
    var isCollect: Boolean? = true
    var living: Int? = 0
    var out_id: String? = null
    var owner_avatar: String? = null
    var beautiful_number: String? = null
    var users:AuchorBean?=null

    constructor(source: Parcel) : this() {
        uid = source.readString()
        nickname = source.readString()
        avatar = source.readString()
        reason = source.readString()
        // A byte of 0 means false and any other value means true, matching the 1 or 0 that
        // writeToParcel writes.
        followed = source.readByte().toInt() != 0
        prid = source.readString()
        prname = source.readString()
        liveid = source.readString()
        // readValue returns a boxed value or null, and the nullable casts keep a written null as
        // null.
        isCollect = source.readValue(Boolean::class.java.classLoader) as Boolean?
        living = source.readValue(Int::class.java.classLoader) as Int?
        out_id = source.readString()
        owner_avatar = source.readString()
        beautiful_number = source.readString()
        // Must stay the last read, because writeParcelable(users) is the last write. A null
        // written there comes back as null.
        users = source.readParcelable(AuchorBean::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uid)
        writeString(nickname)
        writeString(avatar)
        writeString(reason)
        writeByte(if (followed) 1 else 0)
        writeString(prid)
        writeString(prname)
        writeString(liveid)
        writeValue(isCollect)
        writeValue(living)
        writeString(out_id)
        writeString(owner_avatar)
        writeString(beautiful_number)
        writeParcelable(users, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecommendUser> = object : Parcelable.Creator<RecommendUser> {
            override fun createFromParcel(source: Parcel): RecommendUser {
                return RecommendUser(source)
            }

            override fun newArray(size: Int): Array<RecommendUser?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null only for a null argument. Missing keys give "", false or 0 from the opt
         * methods rather than null. owner_avatar is not read here, so it stays null for users
         * built from JSON.
         */
        fun fromJSON(`object`: JSONObject?): RecommendUser? {
            if (`object` == null) {
                return null
            }
            val user = RecommendUser()
            user.nickname = `object`.optString("nickname")
            user.uid = `object`.optString("uid")
            user.reason = `object`.optString("reason")
            user.avatar = `object`.optString("avatar")
            user.followed = `object`.optBoolean("followed")
            user.prid = `object`.optString("prid")
            user.prname = `object`.optString("prname")
            user.liveid = `object`.optString("liveid")
            user.isCollect = `object`.optBoolean("isCollect")
            user.living = `object`.optInt("living")
            user.out_id = `object`.optString("out_id")
            user.beautiful_number = `object`.optString("beautiful_number")
            // optString passes the "users" value as text, which goes to JSONUtils.fromJson together with
            // AuchorBean's class.
            user.users = JSONUtils.fromJson(AuchorBean::class.java,`object`.optString("users"))
            // The returned user is never null once the argument is non-null.
            return user
        }
    }
}
