/*
 * Parcelable feed category made of a title and two tags, written to and read from the parcel in
 * the order title, requestTag, bannerTag.
 */
package com.bralefen.yuewan.chatpager

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.kotlin.KParcelable
import com.bralefen.kotlin.genericCreator

data class FeedCategory(val title: String, val requestTag: String, val bannerTag: String) : KParcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one side alone
     * would swap fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(requestTag)
        parcel.writeString(bannerTag)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedCategory?> = genericCreator { FeedCategory(it) }
    }
}
