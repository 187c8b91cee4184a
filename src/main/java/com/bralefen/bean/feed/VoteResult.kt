/*
 * Carries the outcome of a vote: the updated option list, the number of voters and the vote id. It
 * travels through a Parcel, with nullable values kept by writeValue and readValue. The companion
 * object is itself the Parcelable.Creator and is named CREATOR, so Android finds it as
 * VoteResult.CREATOR.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 投票结果
 */
class VoteResult() : BaseBean() {
    var options: List<VoteOption>? = null
    var people: Int? = 0
    var voteid: String? = ""

    /**
     * Reads options, people and voteid in the same order writeToParcel writes them after its super
     * call.
     */
    constructor(parcel: Parcel) : this() {
        options = parcel.createTypedArrayList(VoteOption.CREATOR)
        people = parcel.readValue(Int::class.java.classLoader) as? Int
        voteid = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(options)
        parcel.writeValue(people)
        parcel.writeString(voteid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoteResult> {
        override fun createFromParcel(parcel: Parcel): VoteResult {
            return VoteResult(parcel)
        }

        override fun newArray(size: Int): Array<VoteResult?> {
            return arrayOfNulls(size)
        }
    }
}
