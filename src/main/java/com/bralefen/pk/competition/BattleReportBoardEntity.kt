/*
 * Board model holding a count and a list of board items, with lookup of an item by activity id.
 * Only count is carried through a Parcel: the Parcel constructor reads it and writeToParcel writes
 * it after the BaseBean fields. list is not parcelled and stays null after unparcelling.
 */
package com.bralefen.pk.competition

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class BattleReportBoardEntity() : BaseBean() {

    companion object {

        @JvmStatic
        val battleBoardPk = "380"

        @JvmField
        val CREATOR = object : Parcelable.Creator<BattleReportBoardEntity> {

            override fun createFromParcel(source: Parcel) = BattleReportBoardEntity(source)

            override fun newArray(size: Int) = arrayOfNulls<BattleReportBoardEntity>(size)
        }
    }

    var count = 0
    var list: List<BattleReportBoardItemEntity>? = null

    constructor(parcel: Parcel) : this() {
        count = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(count)
    }

    /**
     * Scans the list in order and returns the first item whose activity_id equals the argument. A
     * null argument matches an item with a null activity_id, and a null list returns null.
     */
    fun findItem(activityId: String?): BattleReportBoardItemEntity? {
        list?.let {
            for (item in it) {
                if (item.activity_id == activityId) {
                    return item
                }
            }
        }
        return null
    }

    override fun describeContents() = 0
}
