/*
 * Carries a rank and its URL through an Android Parcel. writeToParcel writes rank and then
 * rankUrl, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Changing only one of the two orders would break unmarshalling.
 */
package com.bralefen.pk.competition

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * 周星数据，可写入 Parcel
 */
data class BattleWeeklyStar(val rank: Int,
                            val rankUrl: String) : Parcelable {
    /**
     * If the string read back is null it becomes "", so rankUrl stays non-null after a round trip.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "") {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rank)
        parcel.writeString(rankUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattleWeeklyStar> = object : Parcelable.Creator<BattleWeeklyStar> {
            override fun createFromParcel(source: Parcel): BattleWeeklyStar {
                return BattleWeeklyStar(source)
            }

            override fun newArray(size: Int): Array<BattleWeeklyStar?> {
                return arrayOfNulls(size)
            }
        }
    }
}
