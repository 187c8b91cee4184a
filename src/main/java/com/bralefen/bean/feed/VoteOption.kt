/*
 * Holds one option of a vote: its id, text, vote count, percentage and whether the user has voted.
 * An option is filled from JSON or restored from a Parcel. Parcel reads and writes use the same
 * field order, and nullable numbers and flags go through writeValue/readValue so nulls are kept.
 * isSelected is carried by neither the Parcel nor the JSON, so it comes back false after a round
 * trip.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * 投票选项
 */
class VoteOption() : Parcelable {

    var id: Int? = 0
    var text: String? = ""
    var num: Int? = 0
    var percent: Int? = 0
    /**
     * 该项是否已经被选中
     */
    var isSelected: Boolean? = false

    var voted: Boolean? = null//是否已经投过票

    /**
     * Reads id, text, num, percent and voted in the order writeToParcel writes them; a value of
     * the wrong type becomes null through as?.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        text = parcel.readString()
        num = parcel.readValue(Int::class.java.classLoader) as? Int
        percent = parcel.readValue(Int::class.java.classLoader) as? Int
        voted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(text)
        parcel.writeValue(num)
        parcel.writeValue(percent)
        parcel.writeValue(voted)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoteOption> = object : Parcelable.Creator<VoteOption> {
            override fun createFromParcel(parcel: Parcel): VoteOption {
                return VoteOption(parcel)
            }

            override fun newArray(size: Int): Array<VoteOption?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null only for a null argument. Missing keys become 0, "" or false, so voted is
         * false rather than null for options built from JSON.
         */
        fun fromJSON(`object`: JSONObject?): VoteOption? {
            if (`object` == null) {
                return null
            }
            val option = VoteOption()
            option.id = `object`.optInt("id")
            option.text = `object`.optString("text")
            option.num = `object`.optInt("num")
            option.percent = `object`.optInt("percent")
            option.voted = `object`.optBoolean("voted")
            return option
        }
    }
}
