/*
 * Wraps a list of CardInfo as one staggered feed item that can be parcelled as a typed list.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.main.home.bean.CardInfo
import kotlin.jvm.JvmField

data class Cards(val cardList: List<CardInfo>) : StaggeredFeedItem(), Parcelable {
    /**
     * Rebuilds the list with CardInfo.CREATOR, the counterpart of writeTypedList in writeToParcel.
     */
    constructor(source: Parcel) : this(
            cardList = source.createTypedArrayList(CardInfo.CREATOR)
    )

    fun isNotEmpty(): Boolean = cardList.isNotEmpty()

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeTypedList(cardList)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cards> = object : Parcelable.Creator<Cards> {
            override fun createFromParcel(source: Parcel): Cards = Cards(source)
            override fun newArray(size: Int): Array<Cards?> = arrayOfNulls(size)
        }
    }
}
